/*
 * Reads the video's duration, turns it into a frame count at the requested rate and runs a
 * three-stage coroutine pipeline. Producers (one hardware decoder, or producerCount software
 * decoders) fill a private FrameCache. detectionWorkerCount workers move frames from that cache
 * into the caller's frameCache, and one processing job drains frameCache into onFrameProcessed.
 * Shutdown is strictly ordered: join the producers, call localFrameCache.startExtraction(), join
 * the workers, call frameCache.startExtraction(), then join the processing job. On any failure the
 * caller's frameCache is cleared and the error is rethrown, and the retriever is always released.
 */
package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import com.cynorel.faceflare.utils.PerfMonitor
import com.cynorel.faceflare.utils.PerformanceMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.cynorel.faceflare.utils.ToastHelper
import com.cynorel.faceflare.make.AsyncFrameExtractor.FrameExtractionCoroutine.HardWareExtractionJob
import com.cynorel.faceflare.make.AsyncFrameExtractor.FrameExtractionCoroutine.ProcessingJob
import com.cynorel.faceflare.make.AsyncFrameExtractor.FrameExtractionCoroutine.SoftWareExtractionJob
import logging.AppLog
import logging.dot

/**
 * 异步帧提取器 - 支持硬件解码、多生产者、多消费者
 * 
 * 数据流转：
 * ExtractionCoroutine -> FrameCache -> DetectionCoroutines -> FrameCache -> ProcessingCoroutine
 * 
 * @param videoPath 视频文件路径
 * @param frameRate 目标帧率
 * @param onTotalFrames 总帧数回调
 * @param useHardwareDecode 是否使用硬件解码
 * @param producerCount 数据生产者数量（硬件解码时为1，软件解码时指定）
 * @param detectionWorkerCount 换脸工人数量
 * @param frameCache 帧缓冲队列
 * @param onProducerProgress 进度回调
 * @param onFrameProcessed 帧处理回调
 */
suspend fun extractAndProcessFrames(
    videoPath: String,
    frameRate: Int,
    onTotalFrames: ((Int) -> Unit)?,
    useHardwareDecode: Boolean,
    producerCount: Int,
    detectionWorkerCount: Int,
    frameCache: FrameCache,
    onProducerProgress: ((Float) -> Unit)?,
    onFrameProcessed: suspend (CachedFrame) -> Unit,
) = withContext(Dispatchers.IO) {
    // Start time for the whole pipeline, used for the total duration reported at the end.
    val extractorStartTime = System.currentTimeMillis()
    AppLog.tag("AsyncFrameExtractor")
    AppLog.tag("AsyncFrameExtractor")
    PerfMonitor.flush()
    // This retriever is only used to read the duration; decoding happens inside the extraction
    // jobs, and the finally block releases it on every path.
    val retriever = MediaMetadataRetriever()

    try {
        // 初始化MediaMetadataRetriever
        val stepStartTime = System.currentTimeMillis()
        // A bad path or unsupported file throws here, before any coroutine is launched, so only
        // the outer catch blocks run.
        retriever.setDataSource(videoPath)

        // 获取视频时长
        val duration =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: 0L

        // 使用毫秒为单位
        val timeInMilliSec = duration

        // 计算总帧数和时间间隔 (1秒=1000毫秒)
        val frameInterval: Double = 1000.0 / frameRate // 毫秒
        // Truncates toward zero: a 10500 ms video at frameRate 25 gives a 40 ms interval and
        // 262.5, so 262 frames. A missing or unparsable duration gives 0 frames, and frameRate 0
        // gives an infinite interval, also 0.
        val totalFrames = (timeInMilliSec / frameInterval).toInt()

        val stepEndTime = System.currentTimeMillis()
        AppLog.tag("AsyncFrameExtractor")
        AppLog.tag("AsyncFrameExtractor")
        PerformanceMonitor.startStep("异步视频帧提取总流程")
        // Reported before any job starts, so progress consumers know the total in advance.
        onTotalFrames?.invoke(totalFrames)

        // 启动多阶段协程

        // 第一阶段：初始化FrameCache
        val localFrameCache = FrameCache(
            6
        )

        // 启动提取协程（写入 localFrameCache）
        val extractionJobs =
            if (useHardwareDecode) {
                // Wrapped in a list so the join loop below treats hardware and software producers
                // the same way.
                listOf(
                    launch {
                        var retryCount = 0
                        val maxHardwareRetries = 3
                        // The isActive check stops further retries once the scope is cancelled,
                        // even while attempts remain.
                        while (retryCount < maxHardwareRetries && isActive) {
                            try {
                                HardWareExtractionJob(
                                    videoPath,
                                    frameRate,
                                    localFrameCache,
                                    onProducerProgress,
                                    totalFrames
                                )
                                // A normal return ends the retry loop; only a thrown exception
                                // leads to another attempt.
                                return@launch
                            } catch (e: kotlinx.coroutines.CancellationException) {
                                AppLog.tag("AsyncFrameExtractor").dot("硬件解码任务被取消")
                                // Rethrown so structured cancellation reaches the parent. This
                                // catch must come before the general Exception catch, because
                                // CancellationException is itself an Exception.
                                throw e
                            } catch (e: OutOfMemoryError) {
                                AppLog.tag("AsyncFrameExtractor").dot("硬件解码内存不足")
                                // Out of memory is not retried. The job simply ends, and the
                                // pipeline continues with whatever frames were already produced.
                                break
                            } catch (e: Exception) {
                                retryCount++
                                AppLog.tag("AsyncFrameExtractor").dot("硬件解码失败，重试 $retryCount/$maxHardwareRetries: ${e.message}")
                                if (retryCount >= maxHardwareRetries) {
                                    AppLog.tag("AsyncFrameExtractor").dot("硬件解码多次失败，任务终止")
                                    break
                                }
                                // Waits 1 s after the first failure and 2 s after the second. The
                                // third failure breaks out of the loop without waiting.
                                kotlinx.coroutines.delay(1000L * retryCount) // 线性退避
                            }
                        }
                    }
                )
            } else {
                (0 until producerCount).map { producerIndex ->
                    launch {
                        var retryCount = 0
                        val maxSoftwareRetries = 3
                        while (retryCount < maxSoftwareRetries && isActive) {
                            try {
                                // Each producer receives its own index and the total producer
                                // count along with the full duration, so producers can work in
                                // parallel on the same cache.
                                SoftWareExtractionJob(
                                    videoPath,
                                    timeInMilliSec,
                                    frameRate,
                                    localFrameCache, // 直接写入 FrameCache
                                    producerCount,
                                    producerIndex,
                                    onProducerProgress,
                                    totalFrames
                                )
                                return@launch
                            } catch (e: kotlinx.coroutines.CancellationException) {
                                AppLog.tag("AsyncFrameExtractor").dot("软件解码生产者$producerIndex 被取消")
                                throw e
                            } catch (e: OutOfMemoryError) {
                                AppLog.tag("AsyncFrameExtractor").dot("软件解码生产者$producerIndex 内存不足")
                                break
                            } catch (e: Exception) {
                                // A producer that exhausts its retries ends quietly; the other
                                // producers keep running and the join below still completes.
                                retryCount++
                                AppLog.tag("AsyncFrameExtractor").dot("软件解码生产者$producerIndex 失败，重试 $retryCount/$maxSoftwareRetries: ${e.message}")
                                if (retryCount >= maxSoftwareRetries) {
                                    AppLog.tag("AsyncFrameExtractor").dot("软件解码生产者$producerIndex 多次失败，任务终止")
                                    break
                                }
                                kotlinx.coroutines.delay(1000L * retryCount) // 线性退避
                            }
                        }
                    }
                }
            }

        // 第二阶段：启动换脸工人协程（处理 localFrameCache 中的帧）
        val detectionJobs = (0 until detectionWorkerCount).map { workerIndex ->
            launch(Dispatchers.Default) {
                var retryCount = 0
                val maxWorkerRetries = 2
                // Workers get two attempts, with a single 500 ms pause between them.
                while (retryCount < maxWorkerRetries && isActive) {
                    try {
                        // Reads from localFrameCache and writes to the caller's frameCache; this
                        // is the only bridge between the two caches.
                        DetectionJobCoroutine(
                            workerIndex,
                            localFrameCache,      // 从提取协程的FrameCache中取帧进行处理
                            frameCache // 处理后存入后续阶段FrameCache
                        )
                        return@launch
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        AppLog.tag("AsyncFrameExtractor").dot("换脸工人$workerIndex 被取消")
                        throw e
                    } catch (e: OutOfMemoryError) {
                        AppLog.tag("AsyncFrameExtractor").dot("换脸工人$workerIndex 内存不足")
                        break
                    } catch (e: Exception) {
                        retryCount++
                        AppLog.tag("AsyncFrameExtractor").dot("换脸工人$workerIndex 失败，重试 $retryCount/$maxWorkerRetries: ${e.message}")
                        if (retryCount >= maxWorkerRetries) {
                            AppLog.tag("AsyncFrameExtractor").dot("换脸工人$workerIndex 多次失败，任务终止")
                            break
                        }
                        kotlinx.coroutines.delay(500L * retryCount) // 线性退避
                    }
                }
            }
        }

        // 第三阶段：启动处理协程（读取 frameCache 中的处理结果）
        val processingJob = launch {
            // Launched without a retry loop, so it runs once for the whole pipeline.
            ProcessingJob(
                frameCache,     // 读取监听 frameCache 中的处理结果
                onFrameProcessed      // 帧处理回调
            )
        }

        // 等待所有生产者完成
        extractionJobs.forEach { it.join() }

        // 所有提取完成，标记FrameCache提取结束
        localFrameCache.startExtraction()

        // 等待所有换脸工人完成
        detectionJobs.forEach { it.join() }

        // 等待处理场完成
        frameCache.startExtraction()

        // Joined last, after frameCache.startExtraction() has been called, so every frame the
        // workers wrote can reach onFrameProcessed first.
        processingJob.join()

        // 性能报告
        PerformanceMonitor.endStep("异步视频帧提取总流程")
        val totalExtractionTime = System.currentTimeMillis() - extractorStartTime
        
        AppLog.tag("AsyncFrameExtractor")
        AppLog.tag("AsyncFrameExtractor")
        // 平均每帧耗时
        val timePerFrame = if (totalFrames > 0) totalExtractionTime / totalFrames else 0L
        // Records the wall-clock total, including the time spent reading metadata, against the
        // computed frame count, not against the number of frames actually processed.
        PerfMonitor.recordEvent(
            totalExtractionTime, totalFrames
        )

    } catch (e: kotlinx.coroutines.CancellationException) {
        AppLog.tag("AsyncFrameExtractor")
        // 取消时清理资源
        frameCache.clear()
        // Rethrowing keeps the cancellation visible to the caller after the shared cache is
        // cleared.
        throw e
    } catch (e: OutOfMemoryError) {
        AppLog.tag("AsyncFrameExtractor")
        frameCache.clear()
        ToastHelper.show("内存不足，请尝试处理较短的视频或重启应用!")
        // The error is converted into a plain Exception, so callers see it as an ordinary failure
        // with the original message attached.
        throw Exception("内存不足: ${e.message}")
    } catch (e: Exception) {
        AppLog.tag("AsyncFrameExtractor")
        frameCache.clear()
        // 针对常见异常提供具体的 Toast 提示
        val errorMessage = when {
            // These are substring checks on the exception message; the first match wins. A null
            // message falls through to the generic text.
            e.message?.contains("setDataSource") == true -> "视频文件损坏或格式不支持"
            e.message?.contains("换脸引擎") == true -> "换脸引擎异常，请重启应用"
            e.message?.contains("提取第") == true -> "视频帧提取失败，可能是视频格式问题"
            else -> "未知错误: ${e.message}"
        }
        // The user sees a toast, and the original exception is still rethrown to the caller.
        ToastHelper.show("$errorMessage，请检查视频文件后重试!")
        throw e
    } finally {
        // Runs after success, cancellation and every catch block alike.
        retriever.release()
    }
}
