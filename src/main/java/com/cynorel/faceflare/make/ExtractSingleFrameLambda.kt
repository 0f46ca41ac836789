/*
 * Fetches the frame closest to timeUs and wraps it with its index, its percentage progress and the
 * time recorded for the extraction step. A null frame throws an exception that names the index.
 */
package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import com.cynorel.faceflare.utils.PerfMonitor
import com.cynorel.faceflare.utils.PerformanceMonitor
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.ExtractSingleFrameLambda(
    frameIndex: Long,
    retriever: MediaMetadataRetriever,
    timeUs: Long,
    timeInMilliSec: Long,
    frameRate: Int,
): CachedFrame {
    // Percentage of expected frames: index 15 at 30 fps in a 1000 ms clip gives 15 / 30 * 100 =
    // 50.
    val progress = (frameIndex.toFloat() / (timeInMilliSec / 1000f * frameRate) * 100)

    val NEO_HIGH_ASYNC_FRAME_EXTRACT: Long = frameIndex

    PerformanceMonitor.setTotalDuration(NEO_HIGH_ASYNC_FRAME_EXTRACT)

    val FRAME_EXTRACT = "高级异步视频帧提取"

    PerformanceMonitor.endStep(FRAME_EXTRACT)

    val frame = retriever.getFrameAtTime(
        timeUs,
        MediaMetadataRetriever.OPTION_CLOSEST
    )

    val extractTime = PerformanceMonitor.getStepTime(FRAME_EXTRACT)

    if (frame != null) {

        // 记录帧提取性能指标
        PerfMonitor.recordExtractTime(extractTime)

        return CachedFrame(frame, frameIndex, progress, extractTime)
    } else {
        throw Exception("提取第 $frameIndex 帧失败")
    }
}
