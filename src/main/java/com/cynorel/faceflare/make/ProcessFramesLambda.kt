/*
 * Drains a FrameCache in a loop, passing each taken frame to a suspend callback and recording the
 * callback's elapsed time with PerfMonitor. The loop runs while the cache reports pending work.
 * When no frame is available and extraction is unfinished, it waits up to one second on a
 * FrameCacheCollector. Callback errors whose message contains the engine-error text skip that
 * frame; other exceptions and cancellation propagate.
 */
package com.cynorel.faceflare.make

import com.cynorel.faceflare.utils.PerfMonitor
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import com.cynorel.faceflare.make.AsyncFrameExtractor.FrameCacheCollector
import timber.log.Timber

/**
 * 处理帧数据的扩展函数
 * 
 * 从FrameCache获取帧，交给回调处理
 * @param frameCache 缓存队列
 * @param onFrameProcessed 帧处理回调
 * @throws CancellationException 协程被取消时抛出
 */
suspend fun CoroutineScope.processFrames(
    frameCache: FrameCache,
    onFrameProcessed: suspend (CachedFrame) -> Unit
) {
    // A scope that is already cancelled throws CancellationException before any frame is taken.
    ensureActive()
    Timber.tag("AsyncFrameExtractor")
    Timber.tag("AsyncFrameExtractor")
    var processedCount = 0
    
    while (true) {
        // 检查是否还有待处理的帧
        if (!frameCache.hasPendingWork()) {
            // This is the only normal exit, reached once hasPendingWork returns false.
            break
        }
        
        try {
            // 检查协程是否被取消
            ensureActive()
            
            // 从缓存获取帧
            val frame = frameCache.takeFrame()
            
            if (frame != null) {
                Timber.tag("AsyncFrameExtractor")
                
                // 记录开始时间
                val startTime = System.currentTimeMillis()
                
                // 处理帧
                try {
                    onFrameProcessed(frame)
                    
                    // 记录处理时间
                    val processTime = System.currentTimeMillis() - startTime
                    // Counts only frames whose callback returned normally; skipped frames are
                    // excluded.
                    processedCount++
                    PerfMonitor.recordProcessTime(processTime)
                    Timber.tag("AsyncFrameExtractor")
                    Timber.tag("AsyncFrameExtractor")
                    frameCache.status()
                    
                } catch (e: Exception) {
                    Timber.tag("AsyncFrameExtractor")
                    
                    // 引擎错误时跳过该帧，继续处理下一帧
                    if (e.message?.contains("引擎错误") == true) {
                        Timber.tag("AsyncFrameExtractor")
                        // The skipped frame was already taken from the cache, so it is not
                        // retried.
                        continue
                    }
                    throw e
                }
            } else {
                // With extraction done, a null frame sends the loop straight back to the
                // hasPendingWork check without waiting.
                if (frameCache.isExtractionDone()) {
                    Timber.tag("AsyncFrameExtractor")
                    Timber.tag("AsyncFrameExtractor")
                } else {
                    Timber.tag("AsyncFrameExtractor")
                    frameCache.status()
                    Timber.tag("AsyncFrameExtractor")
                    // 等待新帧加入，最多等待1秒
                    val result = withTimeoutOrNull(1000) {
                        // Emissions are discarded; a null result means collection did not finish
                        // within 1000 ms, and the loop retries either way.
                        FrameCacheCollector(frameCache).collect { Unit }
                    }
                    if (result == null) {
                        Timber.tag("AsyncFrameExtractor")
                    }
                }
            }
        } catch (e: CancellationException) {
            Timber.tag("AsyncFrameExtractor")
            // Caught before the generic branch because CancellationException is itself an
            // Exception.
            throw e
        } catch (e: Exception) {
            Timber.tag("AsyncFrameExtractor")
            throw e
        }
    }
    
    Timber.tag("AsyncFrameExtractor")
    Timber.tag("AsyncFrameExtractor")
    Timber.tag("PerformanceComparison")
}
