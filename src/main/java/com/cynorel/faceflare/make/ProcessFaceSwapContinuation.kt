/*
 * Drains face detection results from a FaceDetectionCache and passes each one, with a File named
 * "temp", to a suspend callback, recording each callback's duration in PerfMonitor. It polls while
 * the cache reports pending work, waiting up to one second when no result is ready. Engine-error
 * failures skip the frame; other failures and cancellation propagate.
 */
package com.cynorel.faceflare.make

import com.cynorel.faceflare.utils.PerfMonitor
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

private const val TAG = "AdvancedAsyncFrameExtractor"

private suspend fun CoroutineScope.processFaceSwapContinuation(
    detectionCache: FaceDetectionCache,
    onFrameProcessed: suspend (FaceDetectionResult, File) -> Unit
) {
    ensureActive()
    Timber.tag(TAG)
    
    var processedCount = 0
    // The loop ends only when hasPendingWork turns false; every continue below returns here to
    // recheck it.
    while(detectionCache.hasPendingWork()){
        try {
            ensureActive() // 定期检查取消状态
            
            var detectionResult = detectionCache.takeResult()
            if (detectionResult == null) {
                // 检查检测是否已经完成
                if (detectionCache.isDetectionDone()) {
                    Timber.tag(TAG)
                    continue
                }
                // 短暂等待，避免忙等待
                Timber.tag(TAG)
                // withTimeoutOrNull gives null both on timeout and when takeResult returns null,
                // so either case retries the loop.
                val result = withTimeoutOrNull(1000) { // 1秒超时
                    detectionCache.takeResult()
                }
                if (result == null) {
                    Timber.tag(TAG)
                    continue
                }
                // 如果有结果了，继续处理
                detectionResult = result
            }
            
            Timber.tag(TAG)
            detectionResult.frameIndex
            
            val startTime = System.currentTimeMillis()
            
            try {
                onFrameProcessed(detectionResult,File("temp"))
                val processingTime = System.currentTimeMillis() - startTime
                processedCount++
                
                PerfMonitor.recordProcessTime(processingTime)
                Timber.tag(TAG)
                detectionResult.frameIndex
                
            } catch (e: Exception) {
                Timber.tag(TAG)
                detectionResult.frameIndex
                
                // 不是引擎错误时抛出异常停止处理，引擎错误则跳过该帧
                if (e.message?.contains("引擎错误") != true) {
                    throw e
                }
                Timber.tag(TAG)
                detectionResult.frameIndex
            }
        } catch (e: CancellationException) {
            Timber.tag(TAG)
            throw e
        } catch (e: Exception) {
            Timber.tag(TAG)
            throw e
        }
    }
    
    Timber.tag(TAG)
}
