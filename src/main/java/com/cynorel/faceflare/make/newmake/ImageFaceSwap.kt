/*
 * Runs one image face swap for the view model and publishes its state through flows. The selected
 * image is checked for readability and, unless it is a template or a Google content URI, screened
 * by the NSFW detector. Then the avatar's face points are checked against the shared engine,
 * landmarks are found in the target, and the face is swapped. The result is saved as a JPEG and
 * recorded as an image project, and only then are coins charged on MainScope. progressFlow climbs
 * in fixed steps from 0.1 to 1.0, and failures throw, usually after setting errorMessageFlow, so
 * the caller must catch them.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.net.toUri
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.nsfw.ImageUriValidator
import com.cynorel.faceflare.nsfw.NSFWDetector
import com.cynorel.faceflare.nsfw.NSFWScenario
import com.cynorel.faceflare.nsfw.NsfwContentBlockedException
import com.cynorel.faceflare.utils.FileUtils
import com.cynorel.swaplib.model.FrameInfo
import database.DatabaseProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.AppLog
import java.io.File
import java.io.FileNotFoundException

/**
 * coinCost and recordType are only forwarded to chargeCoinsTemplateCoroutine. isTemplate also
 * decides whether the NSFW screen runs.
 */
internal suspend fun NewMakeActivityViewModel.swapImageFace(
    imageUri: Uri,
    isTemplate: Boolean,
    avatarEntity: AvatarEntity,
    coinCost: Int,
    recordType: String?,
) {
    // The preview shows the input URI until the swapped bitmap replaces it at the 0.85 step.
    previewBitmapFlow.value = imageUri
    progressFlow.value = 0.1f
    AppLog.tag("NewMakeActivity").d("imageUri = $imageUri")
    // An empty URI is treated as having no target, and the else branch throws without setting
    // errorMessageFlow.
    if (imageUri != Uri.EMPTY) {

        //  URI可读性检查，提供用户友好的错误信息
        if (!isUriReadable(imageUri)) {
            errorMessageFlow.value = "图片资源不可访问，请检查是否被删除或权限被撤销"
            throw Exception("IMAGE_URI_UNREADABLE")
        }

        //  模板及 Google Photos URI 跳过 NSFW 预检测
        if (!isTemplate && !ImageUriValidator.isGoogleContentUri(imageUri)) {
            // If the detector is not ready, screening is skipped and processing continues
            // unchecked.
            if (NSFWDetector.isReady()) {
                // 对于非 Google Photos URI，进行完整的预检测
                val checkBitmap = App.app.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                    val options = android.graphics.BitmapFactory.Options().apply {
                        inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888
                    }
                    android.graphics.BitmapFactory.decodeStream(inputStream, null, options)
                }
                if (checkBitmap != null) {
                    if (NSFWDetector.isNSFW(checkBitmap, NSFWScenario.CUSTOM_IMAGE)) {
                        checkBitmap.recycle()
                        errorMessageFlow.value =
                            App.app.getString(R.string.sensitive_content)
                        throw NsfwContentBlockedException()
                    }
                    checkBitmap.recycle()
                }
            }
        }

        // The output directory is created before the engine check, and its name carries a
        // millisecond timestamp.
        val outDir =
            FileUtils.createFile(
                App.app,
                FileUtils.FileType.PROJECT.directoryName,
                "Image_" + System.currentTimeMillis()
            )

        if (App.globalViewModel.engine == null) {
            throw Exception("Engin not prepared")
        }
        progressFlow.value = 0.2f
        AppLog.tag("NewMakeActivity").d("deceAvatar.metaData.url = ${avatarEntity.avatarPath}")
        val decodeAvatar = BitmapFactory.decodeFile(avatarEntity.avatarPath, BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        })
        // An invalid avatar frame throws without a user-facing message, unlike most other failures
        // here.
        val avatarFrameInfo = decodeAvatar.toFrameInfo()
        if (!isValidFrameInfo(avatarFrameInfo)) {
            throw Exception("invalid avatar frame info")
        }
        // The stored avatar landmarks are rescaled to the dimensions of the freshly decoded avatar
        // bitmap.
        val avatarPts = scaleLandmarksForSource(
            sourceLandmarks = avatarEntity.facePoints,
            sourceWidth = avatarFrameInfo.width,
            sourceHeight = avatarFrameInfo.height
        )
        val hasFaceData = FaceSwapErrorHandler.checkSingleFace(
            mEngine = App.globalViewModel.engine,
            source = avatarFrameInfo,
            options = emptyArray(),
            faceData = avatarPts
        )
        if (!hasFaceData) {
            errorMessageFlow.value = FaceSwapErrorHandler.messageFor(FaceSwapErrorHandler.ErrorType.SET_SRC_FAILED)
            throw Exception("设置头像数据失败")
        }
        AppLog.tag("NewMakeActivity").d("设置头像数据成功")
        progressFlow.value = 0.4f
        val sourceBitmap: Bitmap?
        try {
            // The same URI is opened a second time. Each of the three caught exceptions maps to
            // its own message and is rethrown unchanged.
            sourceBitmap = App.app.getContentResolver().openInputStream(imageUri)?.use { inputStream ->
                val options = android.graphics.BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                android.graphics.BitmapFactory.decodeStream(inputStream, null, options)
            }
        } catch (e: SecurityException) {
            errorMessageFlow.value = "没有读取该图片的权限，请检查权限设置"
            throw e
        } catch (e: FileNotFoundException) {
            errorMessageFlow.value = "图片文件不存在，可能已被删除"
            throw e
        } catch (e: IllegalArgumentException) {
            errorMessageFlow.value = "图片地址无效，请重新选择"
            throw e
        }
        if (sourceBitmap == null) {
            errorMessageFlow.value = "无法读取图片数据，请重试或重新选择"
            throw Exception("IMAGE_READ_FAIL")
        }
        val sourceFrameInfo = sourceBitmap.toFrameInfo()
        if (!isValidFrameInfo(sourceFrameInfo)) {
            throw Exception("invalid source frame info")
        }

        progressFlow.value = 0.6f

        // 检测源图的人脸关键点
        val lmkSrcFloatArray = FaceDetectorManager.detectLandmarksTryingOrientations(sourceBitmap)

        // Detected landmarks are scaled to the source frame's width and height before deciding
        // whether a face exists.
        val safeLmk = scaleLandmarksForSource(
            sourceLandmarks = lmkSrcFloatArray,
            sourceWidth = sourceFrameInfo.width,
            sourceHeight = sourceFrameInfo.height
        )

        progressFlow.value = 0.75f
        val resultFrameInfo: FrameInfo
        // With no landmarks, the unmodified source frame continues through saving, the database
        // insert and coin charging exactly as a swapped frame would.
        if (safeLmk.isEmpty()) {
            AppLog.tag("NewMakeActivity").d("未检测到人脸，返回原图")
            // 无人脸时返回原图
            resultFrameInfo = sourceFrameInfo
        } else {
            val swappedFrame = FaceSwapErrorHandler.swapFaceSafely(
                mEngine = App.globalViewModel.engine,
                target = sourceFrameInfo,
                faceData = safeLmk
            )
            if (swappedFrame == null) {
                errorMessageFlow.value = FaceSwapErrorHandler.messageFor(FaceSwapErrorHandler.ErrorType.SWAP_FAILED)
                throw Exception("换脸处理失败")
            }
            resultFrameInfo = swappedFrame
        }
        progressFlow.value = 0.85f
        // byte 转 bitmap
        val resultBitmap = resultFrameInfo
            .pCache!!
            .bgrToBitmap(resultFrameInfo.width, resultFrameInfo.height)
        // 设置预览图片
        previewBitmapFlow.value = resultBitmap
        progressFlow.value = 0.9f

        val fileName = "Beauto_" + System.currentTimeMillis() + ".jpg"
        // A false result throws, so no project row is written and no coins are charged.
        val saveResult = saveBitmapSync(resultBitmap, outDir, fileName)
        if (saveResult) {
            // 保存到数据库
            DatabaseProvider.getAvatarRepository().insertImageProject(
                ImageProjectEntity(
                    createTime = System.currentTimeMillis(),
                    updateTime = System.currentTimeMillis(),
                    resultImagePath = File(outDir, fileName).path,
                    projectName = "",
                    cover = File(outDir, fileName).path,
                    ext = "jpg",
                    1
                )
            )
            // The charge is launched and not awaited, so this function reaches progress 1.0
            // regardless of how the charge finishes.
            MainScope().launch {
                chargeCoinsTemplateCoroutine(
                    coinCost,
                    isTemplate,
                    recordType,
                )
            }
        } else {
            throw Exception("save result image fail")
        }

        progressFlow.value = 1.0f

        // resultUriFlow is set last, after progress reaches 1.0, and points to the saved JPEG.
        val fileUrl = File(outDir, fileName)
        resultUriFlow.value = fileUrl.toUri()
    } else {
        throw Exception("target Image URI not found")
    }

}
