/*
 * Swaps several faces in one target image for avatar faces, one after another, on a single working
 * frame and saves the result as a JPEG. The target is decoded from a Uri and turned into a BGR
 * FrameInfo. For each config, the avatar is loaded from disk and passed to
 * FaceSwapErrorHandler.checkSingleFace. Then FaceSwapErrorHandler.swapFace runs on the working
 * frame at the detected face points, which are rescaled if the frame size differs from the
 * original. The final BGR buffer is turned back into an ARGB bitmap and written to the app cache,
 * with progress reported to the view model along the way.
 */
package com.cynorel.faceflare.make

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.make.newmake.NewMakeActivityViewModel
import com.cynorel.swaplib.model.FrameInfo
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

object MultiFaceSwapProcessor {

    /**
     * Pairs a face found in the target image with the avatar that should replace it.
     */
    data class FaceSwapConfig(
        val detectedFace: DetectedFace,
        val avatarEntity: AvatarEntity
    )

    /**
     * Returns the swapped bitmap and the Uri of its saved copy, which is null if saving failed.
     * Returns null when the target can't be decoded or any exception is thrown. Runs on
     * Dispatchers.Default so the per-pixel loops stay off the caller's thread.
     */
    suspend fun processMultiFaceSwapImage(
        context: Context,
        targetImageUri: Uri,
        faceSwapConfigs: List<FaceSwapConfig>,
        viewModel: NewMakeActivityViewModel
    ): Pair<Bitmap, Uri?>? = withContext(Dispatchers.Default) {
        AppLog.d("[MultiSwap] processMultiFaceSwapImage start. faceCount=${faceSwapConfigs.size}, uri=$targetImageUri")
        try {
            val targetBitmap = loadUriBitmap(context, targetImageUri)
            if (targetBitmap == null) {
                AppLog.e("[MultiSwap] Failed to load target bitmap")
                return@withContext null
            }
            AppLog.d("[MultiSwap] Target bitmap loaded. w=${targetBitmap.width}, h=${targetBitmap.height}")

            var resultFrame: FrameInfo? = createFrameInfo(targetBitmap)
            var origWidth = targetBitmap.width
            var origHeight = targetBitmap.height

            // A config whose avatar can't be loaded is skipped, and the working frame is left
            // untouched.
            faceSwapConfigs.forEachIndexed { index, config ->
                AppLog.d("[MultiSwap] Processing face ${index + 1}")
                // Progress leaves room for the final step: with 3 faces it reports 0.25, 0.5 and
                // 0.75, and 1 is set only after saving.
                viewModel.setProgress((index + 1).toFloat() / (faceSwapConfigs.size + 1))
                val avatarEntity = config.avatarEntity
                val avatarBmp = loadAvatarBitmap(context, avatarEntity)
                if (avatarBmp == null) {
                    return@forEachIndexed
                }
                val avatarFrame = createFrameInfo(avatarBmp)
                val swapWidth = resultFrame?.width ?: origWidth
                val swapHeight = resultFrame?.height ?: origHeight
                // Face points are in original image coordinates. If the working frame has another
                // size, they are scaled per axis; for example, a 1000 px wide original and a 500
                // px wide frame give scaleX 0.5.
                val scaledTargetPoints = if (swapWidth == origWidth && swapHeight == origHeight) {
                    config.detectedFace.facePoints
                } else {
                    val scaleX = swapWidth.toFloat() / origWidth
                    val scaleY = swapHeight.toFloat() / origHeight
                    scaleFacePoints(config.detectedFace.facePoints, scaleX, scaleY)
                }
                // The avatar frame is checked with empty target points and the avatar's stored
                // points; when this returns false, the face is skipped.
                val singleFace = FaceSwapErrorHandler.checkSingleFace(
                    App.globalViewModel.swapEngineHandle(),
                    avatarFrame,
                    emptyArray(),
                    avatarEntity.facePoints
                )
                if (!singleFace) {
                    AppLog.w("[MultiSwap] CheckSingleFace failed, skip")
                } else {
                    val swapped = FaceSwapErrorHandler.swapFace(
                        App.globalViewModel.swapEngineHandle(),
                        resultFrame,
                        scaledTargetPoints
                    )
                    if (swapped != null) {
                        resultFrame = swapped
                    } else {
                        AppLog.w("[MultiSwap] Swap failed, keeping current frame")
                        // The working frame is kept as is, so faces swapped earlier in the loop
                        // stay in the final image and only this face is skipped.
                    }
                }
            }

            // Falls back to the unchanged target bitmap when there is no frame or no pixel buffer.
            val finalBitmap = resultFrame?.let { frame ->
                if (frame.pCache != null) {
                    bgrToBitmap(frame.pCache!!, frame.width, frame.height)
                } else {
                    targetBitmap
                }
            } ?: targetBitmap
            val resultUri = saveResultUri(finalBitmap)
            viewModel.setProgress(1f)
            AppLog.d("[MultiSwap] processMultiFaceSwapImage done. resultUri=$resultUri")
            Pair(finalBitmap, resultUri)
        } catch (e: Exception) {
            AppLog.e("[MultiSwap] processMultiFaceSwapImage error")
            null
        }
    }

    /**
     * Builds an engine frame holding the bitmap as tightly packed BGR rows, so the stride is three
     * bytes per pixel: a 100 px wide bitmap gives a stride of 300.
     */
    internal fun createFrameInfo(bitmap: Bitmap): FrameInfo {
        val bgr = toBgrBytes(bitmap)
        return FrameInfo().apply {
            pCache = bgr
            format = 1
            width = bitmap.width
            height = bitmap.height
            stride = (bitmap.width * 3).coerceAtLeast(1)
        }
    }

    /**
     * avatarPath is preferred, and url is used only when it also names an existing local file.
     * Returns null when neither exists or decoding fails.
     */
    private fun loadAvatarBitmap(context: Context, entity: AvatarEntity): Bitmap? {
        return try {
            val path = entity.avatarPath.takeIf { File(it).exists() }
                ?: entity.url.takeIf { File(it).exists() }
            if (path == null) return null
            BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            AppLog.w("[MultiSwap] loadAvatarBitmap error")
            null
        }
    }

    private fun loadUriBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            // use closes the stream after decoding; any exception while opening or reading gives
            // null.
            context.contentResolver.openInputStream(uri).use { input ->
                BitmapFactory.decodeStream(input)
            }
        } catch (e: Exception) {
            AppLog.w("[MultiSwap] loadUriBitmap error")
            null
        }
    }

    // Packs the bitmap's ARGB pixels into B, G, R byte triples.
    private fun toBgrBytes(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        val bgr = ByteArray(w * h * 3)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            val p = pixels[i]
            val c = i * 3
            // Blue is the low byte of an ARGB int, so it is written first; the alpha byte is
            // dropped.
            bgr[c] = (p and 0xff).toByte()
            bgr[c + 1] = ((p shr 8) and 0xff).toByte()
            bgr[c + 2] = ((p shr 16) and 0xff).toByte()
        }
        return bgr
    }

    /**
     * Treats points as x, y pairs: even indices are scaled by scaleX and odd ones by scaleY, and a
     * trailing unpaired x is still scaled. Empty input is returned as is.
     */
    private fun scaleFacePoints(points: Array<Float>, scaleX: Float, scaleY: Float): Array<Float> {
        if (points.isEmpty()) return points
        val out = Array(points.size) { 0f }
        var i = 0
        while (i < points.size) {
            out[i] = points[i] * scaleX
            if (i + 1 < points.size) {
                out[i + 1] = points[i + 1] * scaleY
            }
            i += 2
        }
        return out
    }

    internal fun bgrToBitmap(bgrBytes: ByteArray, width: Int, height: Int): Bitmap {
        // Rejects buffers whose length doesn't match tightly packed rows; a 4×2 image needs
        // exactly 24 bytes.
        if (bgrBytes.size != width * height * 3) {
            throw IllegalArgumentException("BGR byte array size mismatch")
        }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val bgrIndex = y * width * 3 + x * 3
                val b = bgrBytes[bgrIndex].toInt() and 0xFF
                val g = bgrBytes[bgrIndex + 1].toInt() and 0xFF
                val r = bgrBytes[bgrIndex + 2].toInt() and 0xFF
                // Alpha is forced to opaque because the BGR buffer carries none.
                val a = 0xFF
                pixels[y * width + x] = (a shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Writes a JPEG at quality 90 under a timestamped name in a cache subfolder, creating the
     * folder if needed, and returns its file Uri or null on any failure.
     */
    private fun saveResultUri(bitmap: Bitmap): Uri? {
        return try {
            val outputDir = File(App.app.cacheDir, "multi_face_swap_results")
            if (!outputDir.exists()) outputDir.mkdirs()
            val outputFile = File(outputDir, "result_${System.currentTimeMillis()}.jpg")
            FileOutputStream(outputFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
            Uri.fromFile(outputFile)
        } catch (e: Exception) {
            AppLog.w("[MultiSwap] saveResultUri error")
            null
        }
    }
}
