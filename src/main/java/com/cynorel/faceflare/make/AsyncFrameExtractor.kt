package com.cynorel.faceflare.make

import android.graphics.Bitmap
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.utils.PerformanceMonitor
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

object AsyncFrameExtractor {
    /**
     * Moves frames from decodeCache to detectCache, attaching landmarks or null, until decodeCache
     * reports no pending work.
     */
    suspend fun detectWorker(workerId: Int, decodeCache: FrameCache, detectCache: FrameCache) {
        val stepName = "【并行检测】worker#$workerId 人脸检测"

        while (decodeCache.hasPendingWork()) {
            currentCoroutineContext().ensureActive()

            val frameData = decodeCache.takeFrame()
            if (frameData == null) {
                if (!decodeCache.isExtractionDone()) {
                    withTimeoutOrNull(500) { !decodeCache.isExtractionDone() }
                }
                continue
            }

            try {
                var landmarks: Array<Float>? = null
                try {
                    PerformanceMonitor.endStep(stepName)
                    val nv21 = frameData.fetchYuvNV21()
                    // The NV21 path is taken only when YUV bytes and positive dimensions exist;
                    // otherwise the bitmap is used.
                    landmarks = if (nv21 != null && frameData.fetchYuvWidth() > 0 && frameData.fetchYuvHeight() > 0) {
                        val mat = InputImage.fromByteArray(
                            nv21,
                            frameData.fetchYuvWidth(),
                            frameData.fetchYuvHeight(),
                            0,
                            android.graphics.ImageFormat.NV21
                        )
                        val faces = FaceDetectorManager.detectLandmarksSingle(mat)
                        PerformanceMonitor.getStepTime(stepName)
                        // An empty detection result is stored as null landmarks.
                        faces.takeIf { it.isNotEmpty() }
                    } else {
                        val bitmap = frameData.fetchBitmap()
                        if (bitmap.width <= 1 || bitmap.height <= 1) {
                            PerformanceMonitor.getStepTime(stepName)
                            return
                        }

                        val maxEdge = max(bitmap.width, bitmap.height)
                        val detectMaxEdge = 480
                        val needScale = maxEdge > detectMaxEdge
                        // Example: 1920x1080 gives scale 4.0, so detection runs on 480x270.
                        val scale = if (needScale) maxEdge.toFloat() / detectMaxEdge else 1f

                        val scaledW = if (needScale) max(1, (bitmap.width / scale).toInt()) else bitmap.width
                        val scaledH = if (needScale) max(1, (bitmap.height / scale).toInt()) else bitmap.height

                        val detectBitmap = if (needScale) {
                            Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true)
                        } else {
                            bitmap
                        }

                        var detected = FaceDetectorManager.optimizedDetectFaces(detectBitmap)
                        // If the downscaled image finds no face, detection is retried at full
                        // resolution.
                        if (detected.isEmpty() && needScale) {
                            detected = FaceDetectorManager.optimizedDetectFaces(bitmap)
                        }

                        // scale the landmark coordinates up by the downscale factor
                        if (needScale && detected.isNotEmpty()) {
                            detected.indices.forEach { idx -> detected[idx] *= scale }
                        }

                        // Only the scaled copy is recycled; the frame's own bitmap is left intact.
                        if (detectBitmap !== bitmap && !detectBitmap.isRecycled) {
                            runCatching { detectBitmap.recycle() }
                        }

                        PerformanceMonitor.getStepTime(stepName)
                        detected.takeIf { it.isNotEmpty() }
                    }
                } catch (e: Exception) {
                    Timber.tag("AsyncFrameExtractor").e(
                        "人脸检测失败: frame=${frameData.fetchIndex()}, error=${e.message}"
                    )
                    // On failure the frame is still forwarded, with null landmarks, so it is not
                    // dropped.
                    landmarks = null
                }

                val detected = frameData.copy(landmarks = landmarks)
                var offered = false
                // Retries every 50 ms until detectCache accepts the frame; ensureActive lets
                // cancellation end the wait.
                while (!offered) {
                    currentCoroutineContext().ensureActive()
                    offered = detectCache.offerFrame(detected)
                    if (!offered) {
                        delay(50)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.tag("AsyncFrameExtractor").e(e)
            }
        }
    }
}
