/*
 * Steps through a clip at intervals derived from the frame rate, fetching one frame per step
 * through AsyncFrameExtractor.retrieveFrames and offering it to a FrameCache. If the cache is
 * full, the offer is retried up to ten times, 200 ms apart, and then that frame is dropped. A
 * failure on the first frame propagates, while later failures only skip their frame. The cache is
 * cleared when the walk ends or when the range is empty.
 */
package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import timber.log.Timber

private suspend fun CoroutineScope.ExtractFramesAsyncLambda(
    frameRate: Int,
    timeInMilliSec: Long,
    retriever: MediaMetadataRetriever,
    frameCache: FrameCache,
) {
    ensureActive()

    // Integer division: at 30 fps this is 33 ms, so a 1000 ms clip gives timestamps 0, 33, …, 990,
    // which is 31 frames.
    val intervalMs = 1000L / frameRate

    Timber.tag("AdvancedAsyncFrameExtractor")
    Timber.tag("AdvancedAsyncFrameExtractor")
    val totalFrames = timeInMilliSec / intervalMs

    var frameIndex = 0L

    val range = 0 until timeInMilliSec step intervalMs
    if (range.isEmpty()) {
        // 发送完成信号
        frameCache.clear() // 清空缓存
        Timber.tag("AdvancedAsyncFrameExtractor")
        return
    }
    val last = range.last
    val step = range.step
    var first = range.first
    while (true) {
        ensureActive()

        try {
            val frame =
                AsyncFrameExtractor.retrieveFrames(retriever, 1000 * first, frameIndex, timeInMilliSec, frameRate)

            var offered = false
            var retryCount = 0
            val maxRetries = 10

            while (!offered && retryCount < maxRetries) {
                ensureActive()
                offered = frameCache.offerFrame(frame)
                if (!offered) {
                    retryCount++
                    Timber.tag("AdvancedAsyncFrameExtractor")
                    delay(200)
                }
            }

            if (!offered) {
                Timber.tag("AdvancedAsyncFrameExtractor")
            }

            frameIndex++
        } catch (e: Exception) {
            Timber.tag("AdvancedAsyncFrameExtractor")

            // 如果是第一帧就失败，则抛出异常
            if (frameIndex <= 0) {
                throw e
            }
            Timber.tag("AdvancedAsyncFrameExtractor")
            // 如果只是某一帧失败，继续下一帧
            frameIndex++
        }
        // 更新进度
        if (frameIndex % 10 == 0L) {
            val progress = (frameIndex.toFloat() / (timeInMilliSec / 1000f * frameRate) * 100)
            Timber.tag("AdvancedAsyncFrameExtractor")
            val progressText = "%.1f".format(progress)
        }
        // Stops on the range's last element, so first never steps past it.
        if (first == last) {
            break
        }
        first += step
    }
    // 发送完成信号
    frameCache.clear() // 清空缓存

    Timber.tag("AdvancedAsyncFrameExtractor")
}
