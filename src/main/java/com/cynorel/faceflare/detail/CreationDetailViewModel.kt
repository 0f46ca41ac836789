/*
 * Backs a detail screen where the user picks a picture, has its faces detected and ties each face
 * to a stored avatar image. The picked image goes first to detectFacesInCustomImage, which screens
 * it for sensitive content, detects faces, publishes them in detectedFaces and maps every faceId
 * to no avatar in faceAvatarMap. For a chosen picture, avatarResolve or avatarResolveForMultiFace
 * reuses a repository record for the same path or runs face selection, copies the files into
 * filesDir/avatars and inserts a new record. queryAvatarFromDb then rebuilds templates and
 * currentAvatar from the repository. downloadTemplate shares a busy flag on App.globalViewModel,
 * so only one template download runs at a time.
 */
package com.cynorel.faceflare.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.base.dialog.LoadingDialog
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.nsfw.isGoogleContentUri
import com.cynorel.faceflare.nsfw.NSFWDetector
import com.cynorel.faceflare.nsfw.NSFWScenario
import com.cynorel.faceflare.utils.CachedDownloader
import com.cynorel.faceflare.utils.FileUtils
import com.cynorel.faceflare.utils.MediaTypeChecker
import com.cynorel.faceflare.utils.ToastHelper
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.AppLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.max

/**
 * Raises the inherited loading flow while custom-image detection runs.
 */
class CreationDetailViewModel : BaseViewModel() {

    /*** 用户当前在详情页选中的图片 Uri。*/
    val selectedImageUri = MutableStateFlow<Uri?>(null)

    /*** 当前选中的头像数据（封面头像可空）。*/
    val currentAvatar: MutableStateFlow<AvatarEntity?> by lazy { MutableStateFlow(null) }

    /** 用于展示底部模板与头像缩略图的列表，首项固定为“添加”图标。 */
    val templates: MutableStateFlow<List<Any>> by lazy { MutableStateFlow(emptyList()) }

    /*** 自定义图片中检测到的人脸列表。*/
    val detectedFaces =
        MutableStateFlow<List<DetectedFace>>(emptyList())

    /*** 是否正在进行自定义图片人脸检测。*/
    val detectingFaces = MutableStateFlow(false)

    /*** 人脸检测失败或无结果时的提示文案。*/
    val errorMessage = MutableStateFlow<String?>(null)

    /*** 自定义图片中每张脸对应的头像。*/
    val faceAvatarMap =
        MutableStateFlow<Map<String, AvatarEntity?>>(emptyMap())

    /*** 下载模板时回调更新的最大人脸数（至少为 1），初始为 -1。*/
    val maxFaces = MutableStateFlow(-1)

    /** 当前选中的人脸索引，默认为 0 */
    var selectedFaceIndex: Int = 0

    /**
     * 清除当前会话中的自定义图片检测状态。
     */
    fun clearDetectionState() {
        // 清除上一次自定义图片检测到的人脸列表
        detectedFaces.value = emptyList()
        // 重置“每个人脸对应哪个头像”的映射信息
        faceAvatarMap.value = emptyMap()
        // 清空上一次图片检测产生的错误提示文案
        errorMessage.value = null
    }

    /**
     * 将运行时管理的Uri，转存至cache目录并进行压缩，返回压缩后的图片文件
     * @param uri 待转存+压缩的资源Uri
     * @param maxSizeKb 单张图片最大体积（单位 KB）
     * @param minQuality JPEG 压缩质量下限
     */
    fun compressUriToFile(
        uri: Uri,
        maxSizeKb: Int = 50,
        minQuality: Int = 20
    ): File? {
        // The whole image is decoded at full size, with no downsampling. A null stream or
        // undecodable data returns null, but ContentResolver throws FileNotFoundException for a
        // missing resource instead of returning null.
        val bitmap = App.app.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

        if (bitmap != null) {
            return compressBitmapToFile(bitmap, maxSizeKb, minQuality)
        }

        return null
    }

    /**
     * 保存图片到指定目录中并压缩
     * @param bitmap 待转存+压缩的Bitmap资源
     * @param maxSizeKb 单张图片最大体积（单位 KB）
     * @param minQuality JPEG 压缩质量下限
     */
    fun compressBitmapToFile(
        bitmap: Bitmap,
        maxSizeKb: Int = 50,
        minQuality: Int = 20
    ): File {
        //  获取目录，不存在就创建
        val dir = File(App.app.cacheDir, "avatar")
        // Compressed output goes to cacheDir/avatar, apart from the filesDir/avatars folder used
        // by writeStreamToAvatars.
        if (!dir.exists()) dir.mkdirs()

        // 目标文件
        val outFile = File(dir.path, "compressed_" + System.currentTimeMillis() + ".jpg")
        // The JPEG is built in memory so its size can be measured before anything is written to
        // disk.
        val stream = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

        // Size is compared in whole KB, so with maxSizeKb 50 a 52,223-byte result counts as 50 and
        // stops the loop. Quality drops by 5 from 100; with the defaults at most 16 retries run,
        // ending at 20. A minQuality of 22 still ends at 20, because 25 is above 22.
        while (stream.toByteArray().size / 1024 > maxSizeKb && quality > minQuality) {
            stream.reset()
            quality -= 5
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        // Only the last attempt is written, even if it is still larger than maxSizeKb.
        FileOutputStream(outFile).use { fos ->
            fos.write(stream.toByteArray())
            fos.flush()
        }
        stream.close()
        return outFile
    }

    /**
     * 将指定路径的文件复制到 `filesDir/avatars`，返回新文件。
     */
    fun copyFileToAvatars(path: String, prefix: String): File {
        val source = File(path)
        // A source with no extension is copied as .jpg.
        val ext = source.extension.ifBlank { "jpg" }
        // Returning from inside use still closes the source stream before the copy is handed back.
        source.inputStream().use { input ->
            return writeStreamToAvatars(input, ext, prefix)
        }
    }

    /**
     * Deletes the record but not the files it points to.
     */
    suspend fun deleteAvatar(avatar: AvatarEntity) {
        DatabaseProvider.getAvatarRepository().deleteAvatar(avatar)
        //如果要删除的头像为当前使用头像，删除之后，必须置空
        currentAvatar.value?.let {
            if (it.id == avatar.id) {
                currentAvatar.value = null
            }
        }
        // Reloading also resets currentAvatar to the most recent remaining avatar, so the null set above
        // is replaced right away.
        queryAvatarFromDb()
    }

    /**
     * 检测用户选择的本地/系统媒体图片中的人脸。
     *
     * @param context 用于读取文件路径与系统相册媒体信息。
     * @param imageUri 当前请求检测的图片或视频缩略图对应 URI。
     */
    fun detectFacesInCustomImage(context: Context, imageUri: Uri) {
        // Detection runs off the main thread; MutableStateFlow values may be set from any thread.
        viewModelScope.launch(Dispatchers.Default) {
            // Both loading and detectingFaces are raised. The finally block clears them whether
            // detection succeeds, finds nothing or throws.
            loading.value = true
            try {
                detectingFaces.value = true
                errorMessage.value = null
                // The sensitive-content check is skipped for Google content URIs and while the
                // detector is not ready. If the downscaled decode fails, it is also skipped and
                // detection proceeds.
                if (!imageUri.isGoogleContentUri() && NSFWDetector.isReady()) {
                    val nsfwBitmap = runCatching { decodeBitmapDownscaled(App.app, imageUri) }.getOrNull()
                    if (nsfwBitmap != null) {
                        if (NSFWDetector.isNSFW(nsfwBitmap, NSFWScenario.CUSTOM_IMAGE)) {
                            nsfwBitmap.recycle()
                            ToastHelper.show(App.app.getString(R.string.sensitive_content))
                            selectedImageUri.value = null
                            clearDetectionState()
                            // Returning here still runs the finally block, so detectingFaces and
                            // loading are cleared.
                            return@launch
                        }
                        nsfwBitmap.recycle()
                    }
                }
                AppLog.d(context, "检测到用户选择了新的自定义图片，开始重新进行人脸检测：$imageUri")

                // Only the exact type string "Video" takes the content-URI detector; every other
                // type, including unknown ones, uses detectFromUri.
                val type = MediaTypeChecker.getType(context, imageUri)
                val result =
                    if (type == "Video") {
                        MultiFaceDetector.detectFromContentUri(context, imageUri)
                    } else {
                        MultiFaceDetector.detectFromUri(context, imageUri)
                    }

                // Both the empty case and the failure case below reset faces and mapping, so the
                // UI never keeps stale faces beside a new error.
                if (result.isEmpty()) {
                    AppLog.d(context, "自定义图片未检测到可用人脸")
                    errorMessage.value = App.app.getString(R.string.str_face_not_found)
                    detectedFaces.value = emptyList()
                    faceAvatarMap.value = emptyMap()
                } else {
                    AppLog.d(context, "检测出了 ${result.size} 张人脸，可进行进一步挑选")
                    detectedFaces.value = result
                    // 初始化：每个脸默认没有头像
                    faceAvatarMap.value = result.associate { it.faceId to null }
                }
            } catch (e: Exception) {
                AppLog.d(context, "自定义图片检测人脸失败")
                // A thrown exception's own message wins over the generic failure text.
                errorMessage.value =
                    e.message ?: App.app.getString(R.string.photo_check_fail)
                detectedFaces.value = emptyList()
                faceAvatarMap.value = emptyMap()
            } finally {
                detectingFaces.value = false
                loading.value = false
            }
        }
    }

    /*** 获取 Apps 私有目录下的头像文件目录，并在必要时自动创建。*/
    internal fun getAvatarsDir(): File = File(App.app.filesDir, "avatars").apply {
        if (!exists()) mkdirs()
    }


    /*** 判断字符串是否指向一个已存在的文件路径。*/
    internal fun isExistingFilePath(pathOrUri: String?): Boolean {
        // Null or blank input is false; any other string is checked as a literal file path.
        if (pathOrUri.isNullOrBlank()) return false
        return java.io.File(pathOrUri).exists()
    }

    /** 下载模板到缓存目录并返回本地文件 Uri，下载失败时返回 null。 */
    internal suspend fun downloadTemplate(url: String): Uri? {
        val gvm = App.globalViewModel
        // 正在下载？
        if (gvm.isDownloading()) {
            throw Exception(App.app.getString(R.string.str_template_downloading_please_wait))
        }
        if (gvm.isBusy()) {
            throw Exception(App.app.getString(R.string.str_template_downloading_please_wait))
        }
        try {
            //下！载！
            gvm.setBusy(true)
            val file = CachedDownloader.getOrDownload(url, "template_cache") {
                // The progress callback value is clamped to at least 1: 0 becomes 1 and 3 stays 3.
                // maxFaces keeps -1 until the first callback.
                maxFaces.value = max(it, 1)
            }.getOrNull()
            // A failed download gives a null Result value and so a null Uri.
            return file?.let { Uri.fromFile(it) }
        } finally {
            gvm.setBusy(false)
        }
    }

    /**
     * Both HEIC and HEIF map to heic; null or any other type falls back to jpg.
     */
    internal fun mimeToExtension(mime: String?): String = when (mime) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/heic" -> "heic"
        "image/heif" -> "heic"
        else -> "jpg"
    }

    internal fun fileExtensionOf(name: String?): String {
        if (name.isNullOrBlank()) return "jpg"
        // "a.png" gives png, "a." and "abc" give jpg, and ".hidden" gives hidden.
        val idx = name.lastIndexOf('.')
        return if (idx >= 0 && idx < name.length - 1) name.substring(idx + 1) else "jpg"
    }

    /**
     * 将可能较大的图片按等比降采样解码为 [Bitmap]。
     *
     * @param maxSize 长边上限
     */
    internal fun decodeBitmapDownscaled(context: Context, uri: Uri, maxSize: Int = 4096): Bitmap? {
        // On API 28+ ImageDecoder resizes during decoding, and it throws rather than returning
        // null on bad input, so callers wrap this in runCatching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            return ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                val w = info.size.width
                val h = info.size.height
                val longSide = max(w, h)
                // For 8000x6000 with maxSize 4096, ratio is about 1.95 and the target is
                // 4096x3072. Images within the limit keep their size because scale is clamped to
                // 1.
                val ratio = longSide.toFloat() / maxSize
                val scale = max(1f, ratio)
                if (scale > 1f) {
                    decoder.setTargetSize((w / scale).toInt(), (h / scale).toInt())
                }
                decoder.isMutableRequired = true
            }
        }
        // Before API 28, a bounds-only pass reads the size, then a real pass decodes with a
        // power-of-two sample size.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        return input.use { stream ->
            val canReset = stream.markSupported()
            // Marking lets the same stream be rewound after the bounds pass instead of opening it
            // twice.
            if (canReset) stream.mark(Int.MAX_VALUE)
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(stream, null, opts)
            if (canReset) stream.reset()
            var scale = 1
            var w = opts.outWidth
            var h = opts.outHeight
            // 9000x3000 halves to 4500x1500 and then 2250x750, giving inSampleSize 4. If the
            // bounds pass fails, the dimensions are -1 and the loop is skipped.
            while (w > maxSize || h > maxSize) {
                w /= 2
                h /= 2
                scale *= 2
            }
            val realOpts = BitmapFactory.Options().apply { inSampleSize = max(1, scale) }
            if (canReset) {
                BitmapFactory.decodeStream(stream, null, realOpts)
            } else {
                // Streams that cannot rewind are reopened for the second pass.
                context.contentResolver.openInputStream(uri)?.use { s2 ->
                    BitmapFactory.decodeStream(s2, null, realOpts)
                }
            }
        }
    }

    /** 打开 `content://` 与 `file://` 流。 */
    internal fun openUriStream(context: Context, uri: Uri): InputStream? {
        val byResolver = runCatching { context.contentResolver.openInputStream(uri) }.getOrNull()
        if (byResolver != null) return byResolver
        return runCatching {
            val path = uri.path
            if (uri.scheme == "file" && !path.isNullOrBlank()) FileInputStream(path) else null
        }.getOrNull()
    }

    internal suspend fun queryAvatarFromDb() {
        // Element 0 is always the add-icon resource id, so templates mixes an Int with
        // AvatarEntity items and readers must type-check.
        val list: MutableList<Any> = mutableListOf(R.mipmap.icon_add_avatar)
        // Records whose url and avatarPath both point to no existing file are hidden from the list
        // but stay in the repository.
        DatabaseProvider.getAvatarRepository().getAvatarsByCreateTimeDesc().filter {
            isExistingFilePath(it.url) || isExistingFilePath(it.avatarPath)
        }.let {
            list.addAll(it)
        }
        templates.value = list
        // The current avatar becomes the first (newest) surviving entity in repository order, or null when
        // none remain.
        currentAvatar.value = list.filterIsInstance<AvatarEntity>().firstOrNull()
    }

    /** 解析所选图片对应的头像：已有记录则直接复用，否则进行人脸选择并保存为新头像。 */
    fun avatarResolve(context: Context, uri: Uri) {
        // 既有资源？
        this@CreationDetailViewModel.viewModelScope.launch(Dispatchers.Default) {
            val repo = DatabaseProvider.getAvatarRepository()
            // 从数据库中查询资源
            var avatarRes: AvatarEntity? = repo.getAvatarByPath(uri.toString())
            val uriPath = FileUtils.getPath(App.app, uri)
            if (avatarRes == null && uriPath != null && uriPath.isNotEmpty()) {
                avatarRes = repo.getAvatarByPath(uriPath)
            }
            // A known picture skips face selection: it becomes current right away and is written
            // back with a fresh updateTime.
            if (avatarRes != null) {
                currentAvatar.value = avatarRes
                avatarRes.updateTime = System.currentTimeMillis()
                repo.insertAvatar(avatarRes)
                return@launch
            }
            // 无资源
            val uriText = uri.toString()
            // Asset URIs are read through AssetManager after stripping the asset prefix. Other
            // URIs use the downscaled decode, and a failure of either ends the attempt with a
            // toast.
            val srcBitmap = when {
                uriText.startsWith("file:///android_asset/") -> runCatching {
                    context.assets.open(uriText.removePrefix("file:///android_asset/")).use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                else -> runCatching { decodeBitmapDownscaled(App.app, uri) }.getOrNull()
            } ?: run {
                AppLog.tag("startFaceSelector").d("添加头像时打不开图片流")
                ToastHelper.show(App.app.getString(R.string.photo_check_fail))
                return@launch
            }

            // An unmodified copy of the source bytes is kept as avatar_src_*. If copying fails,
            // the record falls back to the URI string supplied by face selection.
            val originalFile: File? = when {
                uriText.startsWith("file:///android_asset/") -> runCatching {
                    context.assets.open(uriText.removePrefix("file:///android_asset/")).use {
                        writeStreamToAvatars(it, fileExtensionOf(uriText.removePrefix("file:///android_asset/")), "avatar_src")
                    }
                }.getOrNull()
                else -> runCatching {
                    openUriStream(context, uri)?.use { input ->
                        writeStreamToAvatars(
                            input,
                            mimeToExtension(context.contentResolver.getType(uri)),
                            "avatar_src"
                        )
                    }
                }.getOrNull()
            }

            // The success callback relaunches on viewModelScope, which defaults to the main
            // dispatcher, so the loading dialog and toasts run on the UI thread.
            FaceDetectorManager.startFaceSelection(context, srcBitmap, { uriString, path, data ->
                viewModelScope.launch {
                    AppLog.tag("startFaceSelector").d("开始保存选中的人脸")
                    // Empty face data saves nothing, and no dialog has been shown yet to dismiss.
                    if (data.isEmpty()) {
                        ToastHelper.show(App.app.getString(R.string.str_face_not_found))
                        return@launch
                    }
                    (ActivityUtils.getTopActivity() as? BaseActivity<*>)?.apply {
                        LoadingDialog.show(this, App.app.getString(R.string.str_face_checking))
                    }
                    val faceFile = runCatching { copyFileToAvatars(path, "avatar_face") }.getOrNull()
                    // Each stored path prefers the app-owned copy and falls back to the path or
                    // URI that face selection returned.
                    val urlPath = originalFile?.absolutePath ?: uriString
                    val pathFinal = faceFile?.absolutePath ?: path
                    val avatarResNew = AvatarEntity(
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        pathFinal,
                        pathFinal,
                        urlPath,
                        data,
                        faceFile?.extension,
                    )
                    DatabaseProvider.getAvatarRepository().insertAvatar(avatarResNew)
                    currentAvatar.value = avatarResNew
                    LoadingDialog.dismiss()
                }
            }, {
                ToastHelper.show(App.app.getString(R.string.photo_check_fail))
                LoadingDialog.dismiss()
            })
        }
    }

    /** 为多人脸场景中的指定人脸解析并关联头像。 */
    fun avatarResolveForMultiFace(context: Context, uri: Uri, faceId: String) {
        // Same lookup and import steps as avatarResolve, but the result is bound to faceId in
        // faceAvatarMap and the list is reloaded instead of setting currentAvatar directly.
        this.viewModelScope.launch(Dispatchers.Default) {
            val repo = DatabaseProvider.getAvatarRepository()
            // 从数据库中查询资源
            var avatarRes: AvatarEntity? = repo.getAvatarByPath(uri.toString())
            val uriPath = FileUtils.getPath(App.app, uri)
            if (avatarRes == null && uriPath != null && uriPath.isNotEmpty()) {
                avatarRes = repo.getAvatarByPath(uriPath)
            }
            val uriText = uri.toString()
            // The reload after relinking resets currentAvatar to the first entry of the rebuilt
            // list.
            if (avatarRes != null) {
                //有资源
                avatarRes.updateTime = System.currentTimeMillis()
                repo.insertAvatar(avatarRes)
                // 把当前的资源关联到当前脸
                putFaceAvatar(faceId, avatarRes)
                // 刷新头像列表
                queryAvatarFromDb()
            } else {
                //没资源
                val srcBitmap = when {
                    uriText.startsWith("file:///android_asset/") -> runCatching {
                        context.assets.open(
                            uriText.removePrefix("file:///android_asset/")
                        ).use { BitmapFactory.decodeStream(it) }
                    }.getOrNull()
                    else -> runCatching { decodeBitmapDownscaled(App.app, uri) }.getOrNull()
                }
                // Unlike avatarResolve, this failure path also dismisses the loading dialog.
                if (srcBitmap == null) {
                    AppLog.tag("avatarResolveForMultiFa").d("打不开自选图片流")
                    ToastHelper.show(App.app.getString(R.string.photo_check_fail))
                    LoadingDialog.dismiss()
                    return@launch
                }
                val originalFile: File? = when {
                    uriText.startsWith("file:///android_asset/") -> runCatching {
                        context.assets.open(
                            uriText.removePrefix("file:///android_asset/")
                        ).use {
                            writeStreamToAvatars(
                                it,
                                fileExtensionOf(uriText.removePrefix("file:///android_asset/")),
                                "avatar_src"
                            )
                        }
                    }.getOrNull()
                    else -> runCatching {
                        openUriStream(context, uri)?.use { input ->
                            writeStreamToAvatars(
                                input,
                                mimeToExtension(context.contentResolver.getType(uri)),
                                "avatar_src"
                            )
                        }
                    }.getOrNull()
                }
                FaceDetectorManager.startFaceSelection(context, srcBitmap, { uriL, path, data ->
                    viewModelScope.launch {
                        AppLog.tag("avatarResolveForMultiFa").d("开始为当前人脸保存选中的头像")
                        if (data.isEmpty()) {
                            ToastHelper.show(App.app.getString(R.string.str_face_not_found))
                            return@launch
                        }
                        (ActivityUtils.getTopActivity() as? BaseActivity<*>)?.apply {
                            LoadingDialog.show(this, App.app.getString(R.string.str_face_checking))
                        }
                        val faceFile = runCatching { copyFileToAvatars(path, "avatar_face") }.getOrNull()
                        val urlPath = originalFile?.absolutePath ?: uriL
                        val pathFinal = faceFile?.absolutePath ?: path
                        val avatarResNew = AvatarEntity(
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            pathFinal,
                            pathFinal,
                            urlPath,
                            data,
                            faceFile?.extension,
                        )
                        // Insertion comes before the reload so the new record is already in the
                        // rebuilt list.
                        DatabaseProvider.getAvatarRepository().insertAvatar(avatarResNew)
                        putFaceAvatar(faceId, avatarResNew)
                        queryAvatarFromDb()
                        LoadingDialog.dismiss()
                    }
                }, {
                    LoadingDialog.dismiss()
                    ToastHelper.show(App.app.getString(R.string.photo_check_fail))
                })
            }
        }
    }

    internal fun putFaceAvatar(faceId: String, avatar: AvatarEntity?) {
        // A new map is assigned so StateFlow emits. Setting a face to the same avatar yields an
        // equal map, and collectors are not notified.
        faceAvatarMap.value = faceAvatarMap.value.toMutableMap().apply {
            this[faceId] = avatar
        }
    }

    /**
     * Inserts without touching templates or currentAvatar; call queryAvatarFromDb to refresh them.
     */
    internal suspend fun saveAvatar(entity: AvatarEntity) {
        DatabaseProvider.getAvatarRepository().insertAvatar(entity)
    }

    internal fun writeStreamToAvatars(
        stream: InputStream,
        ext: String,
        prefix: String
    ): File {
        val targetDir = getAvatarsDir()
        val safeExt = ext.ifBlank { "jpg" }
        // The name combines the prefix and the current time in milliseconds, and a blank extension
        // becomes jpg.
        val target = File(targetDir, "${prefix}_${System.currentTimeMillis()}.$safeExt")
        FileOutputStream(target).use { out ->
            stream.copyTo(out)
            out.flush()
        }
        return target
    }

    fun decodeUriBitmap(uri: Uri): Bitmap? {
        // Full-size decode with no downsampling; it returns null when the stream cannot be opened
        // or decoded.
        return App.app.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }

}
