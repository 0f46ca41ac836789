/*
 * Moves video frames through a two-stage pipeline built on shared FrameCache queues. Producers
 * fill a decode cache either by hardware-decoding the whole video or by splitting software
 * extraction with MediaMetadataRetriever across several producers. detectWorker coroutines take
 * frames from that cache, attach face landmarks found by ML Kit on NV21 data or by a search on a
 * downscaled bitmap, and offer the copies to a second cache, retrying until it has room.
 * ProcessingJob hands cached frames to a callback, and the YUV helpers repack decoded planes into
 * I420, NV21 and bitmaps for detection.
 */
package com.cynorel.faceflare.make

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.media.MediaMetadataRetriever
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.utils.PerfMonitor
import com.cynorel.faceflare.utils.PerformanceMonitor
import com.google.mlkit.vision.common.InputImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLog
import logging.d
import timber.log.Timber

object AsyncFrameExtractor {
    /**
     * Any number of workers may run this on the same two caches; workerId only labels the timing
     * step.
     */
    suspend fun detectWorker(workerId: Int, decodeCache: FrameCache, detectCache: FrameCache) {
        val stepName = "【并行检测】worker#$workerId 人脸检测"

        while (decodeCache.hasPendingWork()) {
            // Checks for cancellation on every pass, so a cancelled pipeline stops even while the
            // cache still reports pending work.
            currentCoroutineContext().ensureActive()

            val frameData = decodeCache.takeFrame()
            // A null take means the cache is empty for now; the loop goes round again and ends
            // only once hasPendingWork turns false.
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
                    // NV21 data with positive dimensions takes the ML Kit path with rotation 0;
                    // otherwise detection falls back to the frame's bitmap.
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
                        // An empty result becomes null, so frames without faces carry no
                        // landmarks.
                        faces.takeIf { it.isNotEmpty() }
                    } else run bitmapDetect@{
                        val bitmap = frameData.fetchBitmap()
                        // Bitmaps one pixel or less on a side skip detection and get null
                        // landmarks.
                        if (bitmap.width <= 1 || bitmap.height <= 1) {
                            PerformanceMonitor.getStepTime(stepName)
                            return@bitmapDetect null
                        }

                        val maxEdge = max(bitmap.width, bitmap.height)
                        val detectMaxEdge = 480
                        val needScale = maxEdge > detectMaxEdge
                        // Example: 1920x1080 gives maxEdge 1920, scale 4.0 and a 480x270 detection
                        // bitmap; at 640x480 or smaller nothing is scaled and scale stays 1.
                        val scale = if (needScale) maxEdge.toFloat() / detectMaxEdge else 1f

                        // max(1, ...) stops very thin frames such as 2000x3 from scaling to a
                        // zero-pixel side, which createScaledBitmap rejects.
                        val scaledW = if (needScale) max(1, (bitmap.width / scale).toInt()) else bitmap.width
                        val scaledH = if (needScale) max(1, (bitmap.height / scale).toInt()) else bitmap.height

                        val detectBitmap = if (needScale) {
                            Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true)
                        } else {
                            bitmap
                        }

                        var detected = FaceDetectorManager.optimizedDetectFaces(detectBitmap)
                        // If the small copy finds nothing, the full-size bitmap gets one more
                        // search.
                        if (detected.isEmpty() && needScale) {
                            detected = FaceDetectorManager.optimizedDetectFaces(bitmap)
                        }

                        // scale the landmark coordinates up by the downscale factor
                        if (needScale && detected.isNotEmpty()) {
                            // Every element of the array is multiplied, so at scale 4.0 a point at
                            // (100, 50) becomes (400, 200).
                            detected.indices.forEach { idx -> detected[idx] *= scale }
                        }

                        // Only the scaled copy is recycled; the source bitmap stays with the frame
                        // for later stages.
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
                    landmarks = null
                }

                // copy keeps the frame's other data and replaces only the landmarks.
                val detected = frameData.copy(landmarks = landmarks)
                var offered = false
                // Retries every 50 ms until detectCache accepts the frame, so a full output cache
                // slows the worker instead of losing frames; ensureActive lets cancellation end
                // the wait.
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


    /**
     * Thin suspend wrappers that name the producer and consumer jobs; each passes its arguments on
     * unchanged.
     */
    object FrameExtractionCoroutine {

        // 单个解码任务
        suspend fun HardWareExtractionJob(
            videoPath: String,
            frameRate: Int,
            decodeCache: FrameCache,
            onProducerProgress: ((Float) -> Unit)?,
            totalFrames: Int
        ) {
            decodeSingle(
                videoPath = videoPath,
                frameRate = frameRate,
                decodeCache = decodeCache,
                onProgress = onProducerProgress,
                totalFrames = totalFrames
            )
        }

        suspend fun SoftWareExtractionJob(
            videoPath: String,
            timeInMilliSec: Long,
            frameRate: Int,
            decodeCache: FrameCache,
            producerCount: Int,
            producerId: Int,
            onProducerProgress: ((Float) -> Unit)?,
            totalFrames: Int,
        ) {
            extractSegment(
                videoPath = videoPath,
                frameRate = frameRate,
                timeInMilliSec = timeInMilliSec,
                decodeCache = decodeCache,
                onProgress = onProducerProgress,
                totalFrames = totalFrames,
                producerCount = producerCount,
                producerId = producerId,
            )
        }

        suspend fun ProcessingJob(
            frameCache: FrameCache,
            onFrameProcessed: suspend (CachedFrame) -> Unit,
        ) {
            // ProcessingJob returns only after processFrames and any children it launches have
            // finished, and a failure in them propagates to the caller.
            coroutineScope {
            processFrames(
                frameCache = frameCache,
                onFrameProcessed = onFrameProcessed,
            )
            }
        }

    }

    /** The cache's new-frame signals, each logged as it passes. */
    fun FrameCacheCollector(frameCache: FrameCache) =
        // 收集帧缓存的信号流并记录日志
        frameCache.offerSignalsFlow.onEach {
            AppLog.tag("AsyncFrameExtractor").d { "收到帧缓存信号" }
        }

    /**
     * Grabs the frame nearest timeUs (OPTION_CLOSEST decodes to that time instead of snapping to a
     * sync frame) and wraps it with its index and percent progress.
     */
    fun retrieveFrames(
        retriever: MediaMetadataRetriever,
        timeUs: Long,
        frameIndex: Long,
        timeInMilliSec: Long,
        frameRate: Int,
    ): CachedFrame {
        val log = AppLog.tag("AsyncFrameExtractor")
        PerformanceMonitor.setTotalDuration(frameIndex)
        PerformanceMonitor.endStep("异步视频帧提取")
        val bitmap = retriever.getFrameAtTime(
            timeUs,
            MediaMetadataRetriever.OPTION_CLOSEST
        )
        val frameExtractDuration = PerformanceMonitor.getStepTime("异步视频帧提取")

        if (bitmap != null) {
            // Example: 10000 ms at 30 fps gives about 33.3 ms per frame, so 300 expected frames,
            // and frame 150 reports 50%.
            val totalExpectedFrames = (timeInMilliSec / (1000.0 / frameRate)).toInt()
            val progress = (frameIndex.toFloat() / totalExpectedFrames * 100)
            log.d {
                "异步生产者：第 $frameIndex 帧提取成功 (${progress.toInt()}%), " +
                        "尺寸: ${bitmap.width}x${bitmap.height}, " +
                        "耗时: ${frameExtractDuration}ms"
            }
            // 记录帧提取时间到性能监控器
            PerfMonitor.recordExtractTime(frameExtractDuration)

            return CachedFrame(
                bitmap = bitmap,
                index = frameIndex,
                progress = progress,
                extractDuration = frameExtractDuration,
            )
        } else {
            // Throws so the caller never receives a frame without a bitmap.
            throw Exception("提取第 $frameIndex 帧失败")
        }
    }

    /** The hardware decode of the whole video ([extractFramesHardwareCoroutine]) into [decodeCache]. */
    suspend fun decodeSingle(
        videoPath: String,
        frameRate: Int,
        decodeCache: FrameCache,
        onProgress: ((Float) -> Unit)?,
        totalFrames: Int
    ) = coroutineScope {
        // The coroutineScope makes decodeSingle return only after the hardware decode and any work
        // it launches are complete.
        extractFramesHardwareCoroutine(videoPath, frameRate, totalFrames, decodeCache, onProgress)
    }

    /**
     * Software extraction by producer [producerId] of [producerCount] ([FrameExtractionProducer]:
     * every producerCount-th frame of the first [timeInMilliSec] ms) into [decodeCache].
     */
    suspend fun extractSegment(
        videoPath: String,
        timeInMilliSec: Long,
        frameRate: Int,
        decodeCache: FrameCache,
        producerCount: Int,
        producerId: Int,
        onProgress: ((Float) -> Unit)?,
        totalFrames: Int
    ) = coroutineScope {
        // extractFrames gets this scope, so the work it launches runs as children and
        // extractSegment waits for all of it.
        FrameExtractionProducer(videoPath, frameRate, timeInMilliSec, producerId, producerCount, decodeCache, onProgress)
            .extractFrames(this)
    }

    /** A decoded YUV_420_888 [image] as I420 bytes with its (even) width and height. */
    fun imageToYuv(image: Image): Triple<ByteArray, Int, Int> {
        // Clearing the low bit rounds each side down to an even number, for example 1081 to 1080,
        // so the chroma planes are exactly half size.
        val w = image.width and 1.inv()
        val h = image.height and 1.inv()
        // Example: 1920x1080 needs 2,073,600 Y bytes plus two chroma planes of 518,400 bytes each,
        // 3,110,400 bytes in all.
        val out = ByteArray(w * h * 3 / 2)
        var o = 0
        // Planes are written in the order Y, U, V; indexing through rowStride and pixelStride
        // skips row padding and interleaved bytes, so a pixelStride of 2 takes every other byte.
        image.planes.forEachIndexed { p, plane ->
            val pw = if (p == 0) w else w / 2
            val ph = if (p == 0) h else h / 2
            val buf = plane.buffer
            // The absolute get reads by index without moving the buffer's position.
            for (y in 0 until ph) for (x in 0 until pw) out[o++] = buf.get(y * plane.rowStride + x * plane.pixelStride)
        }
        return Triple(out, w, h)
    }

    /** I420 (Y, U, V planes) to NV21 (Y, then V and U interleaved). */
    fun yuv420ToNv21(i420: ByteArray, width: Int, height: Int): ByteArray {
        val ySize = width * height
        val cSize = ySize / 4
        // copyOf keeps the Y plane and sets the output size, and the loop then rewrites the chroma
        // part; for 4x2, ySize is 8, cSize is 2 and the 12 bytes run Y×8, V0, U0, V1, U1.
        val nv21 = i420.copyOf(ySize + 2 * cSize)
        for (i in 0 until cSize) {
            nv21[ySize + 2 * i] = i420[ySize + cSize + i]
            nv21[ySize + 2 * i + 1] = i420[ySize + i]
        }
        return nv21
    }

    /** An NV21 frame as a bitmap, [inSampleSize] times smaller on each side (2 = half size). */
    fun nv21ToBitmap(nv21: ByteArray, width: Int, height: Int, inSampleSize: Int): Bitmap {
        val jpeg = ByteArrayOutputStream().also {
            // The JPEG round trip at quality 90 is lossy; it lets BitmapFactory apply inSampleSize
            // while decoding.
            YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, it)
        }.toByteArray()
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, BitmapFactory.Options().also { it.inSampleSize = inSampleSize })
    }
}
