package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import com.cynorel.faceflare.utils.PerfMonitor
import com.cynorel.faceflare.utils.PerformanceMonitor
import kotlinx.coroutines.flow.collectLatest
import logging.AppLog

object AsyncFrameExtractor {

    object FrameExtractionCoroutine {

        // 单个解码任务
        suspend fun ExtractionJob(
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

        suspend fun ProducerExtractionJob(
            videoPath: String,
            frameRate: Int,
            timeInMilliSec: Long,
            decodeCache: FrameCache,
            onProducerProgress: ((Float) -> Unit)?,
            totalFrames: Int,
            producerCount: Int,
            producerId: Int,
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
            processFrames(
                decodeCache = frameCache,
                onFeedPointFrame = onFrameProcessed,
            )
        }

    }

    private suspend fun FrameCacheCollector(frameCache: FrameCache) {
        // 收集帧缓存的信号流并记录日志
        frameCache.offerSignalsFlow.collectLatest {
            AppLog.tag("AsyncFrameExtractor").d { "收到帧缓存信号" }
        }
    }

    private fun extractSingleFrame(
        frameIndex: Long,
        timeInMilliSec: Long,
        frameRate: Int,
        timeUs: Long,
        retriever: MediaMetadataRetriever,
    ): CachedFrame {
        val TAG = AppLog.tag("AsyncFrameExtractor")
        PerformanceMonitor.setTotalDuration(frameIndex)
        PerformanceMonitor.endStep("异步视频帧提取")
        // OPTION_CLOSEST asks for the frame nearest timeUs, not only the nearest sync frame.
        val bitmap = retriever.getFrameAtTime(
            timeUs,
            MediaMetadataRetriever.OPTION_CLOSEST
        )
        val frameExtractDuration = PerformanceMonitor.getStepTime("异步视频帧提取")

        if (bitmap != null) {
            // Frame count expected over the clip. For example, 10000 ms at 30 fps gives 10000 /
            // 33.33 = 300 frames. A clip shorter than one frame's duration gives 0.
            val totalExpectedFrames = (timeInMilliSec / (1000.0 / frameRate)).toInt()
            // Progress is a percentage, not a 0–1 fraction: frame 150 of 300 gives 50.0. With 0
            // expected frames, the float division yields Infinity or NaN instead of throwing.
            val progress = (frameIndex.toFloat() / totalExpectedFrames * 100)
            TAG.d {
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
            // A null bitmap becomes an exception, so callers never receive a CachedFrame without a
            // bitmap.
            throw Exception("提取第 $frameIndex 帧失败")
        }
    }

}
