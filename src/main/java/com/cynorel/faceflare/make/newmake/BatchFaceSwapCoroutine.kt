/*
 * Runs a batch face swap that prepares the avatar as one source face and then swaps it into each
 * template image in order. The avatar is decoded once, converted to frame info and checked by the
 * engine as a single face before any template is touched; a failure there aborts the whole batch.
 * Each template is processed one after another. Failures on a single image are swallowed, NSFW
 * blocks set nsfwHit, and successful output Uris are appended to results, which the caller owns.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.nsfw.NsfwContentBlockedException
import com.cynorel.faceflare.nsfw.isNsfwContentBlocked
import com.cynorel.faceflare.utils.FileUtils
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

/**
 * 批量换脸逻辑
 */
internal suspend fun NewMakeActivityViewModel.batchFaceSwapCoroutine(
    avatarEntity: AvatarEntity,
    imageUris: List<Uri>,
    nsfwHit: Ref.BooleanRef,
    results: MutableList<Uri>
) {
    val context = App.app

    // The engine must be ready before anything is decoded, so an unprepared engine fails fast.
    if (App.globalViewModel.engine == null) {
        throw Exception("Engine not prepared")
    }
    // 加载用户头像作为换脸源图像（仅加载一次，之后复用）
    val avatarPath: String = avatarEntity.avatarPath
    val options = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    // The bitmap is recycled right after conversion whether or not toFrameInfo throws, so later
    // steps rely only on frameInfo.
    val userFaceBitmap = BitmapFactory.decodeFile(avatarPath, options) ?: throw Exception("invalid avatar")
    val frameInfo = try {
        toFrameInfo(userFaceBitmap)
    } finally {
        if (!userFaceBitmap.isRecycled) {
            userFaceBitmap.recycle()
        }
    }
    try {
        if (!frameInfo.isValidFrameInfo()) {
            throw Exception("invalid avatar frame info")
        }
        // The stored landmarks are rescaled to the decoded frame's width and height before
        // checkSingleFace is called.
        val scaledFacePoints = scaleLandmarksForSource(
            sourceLandmarks = avatarEntity.facePoints,
            sourceWidth = frameInfo.width,
            sourceHeight = frameInfo.height
        )
        val isSuccess = FaceSwapErrorHandler.checkSingleFace(
            mEngine = App.globalViewModel.engine,
            source = frameInfo,
            options = emptyArray(),
            faceData = scaledFacePoints,
        )
        if (!isSuccess) {
            errorMessageFlow.value = FaceSwapErrorHandler.getErrorMessage(FaceSwapErrorHandler.ErrorType.SET_SRC_FAILED)
            throw Exception("设置头像数据失败")
        }
    } finally {
        // Cleared whether or not checkSingleFace succeeded.
        frameInfo.pCache = null
    }
    // One output target is created per batch and shared by every swapBatchImageAsync call; the
    // image index is passed alongside it.
    val content = FileUtils.createFile(context, FileUtils.FileType.PROJECT.directoryName, "Image_"+System.currentTimeMillis())
    // 遍历每张模板图，执行换脸
    for ((imgIndex, uri) in imageUris.withIndex()) {
        val current = imgIndex + 1
        // The count is 1-based and is published before the image is processed.
        completedCountFlow.value = current
        previewBitmapFlow.value = uri
        val resultUri: Uri? = try {
            swapBatchImageAsync(uri, content, imgIndex)
        } catch (e: Exception) {
            // Cancellation is rethrown so stopping the coroutine ends the batch instead of
            // counting as one failed image.
            if (e is CancellationException) throw e
            if (e is NsfwContentBlockedException || e.isNsfwContentBlocked()) {
                nsfwHit.element = true
            }
            null // 返回null表示该图像处理失败
        }
        if (resultUri != null) {
            results.add(resultUri)
            previewBitmapFlow.value = resultUri
        }
        // 更新进度
        val progress = (imgIndex + 1).toFloat() / imageUris.size
        // With 4 images, the second gives 2/4 = 0.5 and the last gives 1.0; an empty list never
        // reaches this line.
        updateProgress(progress)
    }
}
