/*
 * Samples frames from a video file for one producer out of several, which interleave by timestamp.
 * Each sampled frame is run through face detection, tagged with landmarks when any are found, and
 * offered to the shared FrameCache. A full cache is retried with pauses. Progress is reported
 * through the optional callback, and the retriever is released when the work ends.
 */
package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.utils.PerformanceMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import timber.log.Timber

class FrameExtractionProducer(
    private val videoPath: String,
    private val frameRate: Int,
    private val timeInMilliSec: Long,
    private val producerId: Int,
    private val totalProducers: Int,
    private val frameCache: FrameCache,
    private val onProducerProgress: ((Float) -> Unit)? = null // 生产者进度回调
) {

    suspend fun extractFrames(scope: CoroutineScope) {
        val retriever = MediaMetadataRetriever()
        try {
        retriever.setDataSource(videoPath)
        scope.ensureActive()

        // With frameRate 30 the exact step is 33.33 ms and the integer step is 33 ms, so a 10000
        // ms video gives totalFrames 300.
        val exactStepSize = 1000.0 / frameRate
        val stepSize = (1000 / frameRate.toLong())
        val totalFrames = (timeInMilliSec / exactStepSize).toInt()

        Timber.tag(TAG).d("生产者_${producerId} 开始工作 ->扫描间隔: ${stepSize}ms")
        Timber.tag(TAG).d("生产者_${producerId} 总帧数: ${totalFrames}")

        // With 3 producers and a 33 ms step, producer 1 starts at 33 ms and then moves by 99 ms.
        // Its timestamps are 33, 132 and 231, which are frame indices 1, 4 and 7.
        val startOffsetMs = producerId * stepSize

        // 每个生产者从自己的偏移开始，按 totalProducers 个步长交错扫描
        for (i in startOffsetMs until timeInMilliSec step (totalProducers * stepSize)) {
            scope.ensureActive()
            try {
                // Passes the millisecond position multiplied by 1000, and the frame index i /
                // stepSize.
                val frame = AsyncFrameExtractor.retrieveFrames(
                    retriever,
                    i * 1000,
                    i / stepSize,
                    timeInMilliSec,
                    frameRate
                )

                // 人脸检测失败时该帧不带关键点
                val lmk = try {
                    PerformanceMonitor.endStep("【帧提取】人脸检测(生产者)")

                    val standardLandmark = FaceDetectorManager.optimizedDetectFaces(frame.bitmap)
                    PerformanceMonitor.getStepTime("【帧提取】人脸检测(生产者)")

                    // An empty detection result is stored as null, the same as a failed detection.
                    if (standardLandmark.isNotEmpty()) standardLandmark else null
                } catch (e: Exception) {
                    Timber.tag(TAG).w(e, "生产者_${producerId} 人脸检测异常，帧${frame.index}")
                    null
                }

                val enrichedFrame = frame.copy(landmarks = lmk)

                // 缓存已满时等待后重试
                val maxRetries = 10
                var offerSuccess = false
                var retryCount = 0
                // Makes up to 10 attempts 200 ms apart, about 2 s in total, before the frame is
                // dropped.
                while (!offerSuccess && retryCount < maxRetries) {
                    scope.ensureActive()
                    offerSuccess = frameCache.offerFrame(enrichedFrame)
                    if (!offerSuccess) {
                        retryCount++
                        Timber.tag(TAG).w("生产者_${producerId} 缓存已满，第${retryCount}次重试")
                        delay(200)
                        Timber.tag(TAG).d("生产者_${producerId} 重试等待结束")
                    }
                }
                if (!offerSuccess) {
                    Timber.tag(TAG).w("生产者_${producerId} 重试${maxRetries}次后放弃该帧")
                }
            } catch (e: OutOfMemoryError) {
                Timber.tag(TAG).e(e, "生产者_${producerId} 发生OutOfMemoryError")
                // Memory exhaustion is rethrown rather than skipped, so the whole producer stops.
                throw e
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "生产者_${producerId} 提取异常")
                // 第一帧就失败时直接抛出
                if (i <= startOffsetMs) {
                    throw e
                }
                Timber.tag(TAG).w("生产者_${producerId} 跳过该帧，继续提取")
            }

            val frameIndex = i / stepSize
            // 每30帧报告一次生产者进度
            if (frameIndex % 30 == 0L) {
                val producerProgress = (frameIndex.toFloat().coerceAtMost(totalFrames.toFloat()) / totalFrames.toFloat()).coerceIn(0f, 1f)
                onProducerProgress?.invoke(producerProgress)

                Timber.tag(TAG).d("生产者_${producerId} 进度${String.format("%.1f", producerProgress * 100)}%")
            }
        }
        Timber.tag(TAG).d("生产者_${producerId} 提取完成")
        Timber.tag(TAG).d("生产者_${producerId} 释放资源")
        } finally {
        // Errors from release are ignored so they cannot hide an exception thrown by the loop.
        try { retriever.release() } catch (e: Exception) {}
        }
    }

    companion object {
        private const val TAG = "AsyncFrameExtractor"
    }
}
