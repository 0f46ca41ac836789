/*
 * Handles one cached frame per call. It swaps the face on a background dispatcher, counts the
 * frame, pushes a throttled preview to the main thread and reports a blended progress value. The
 * Ref counters are shared with the caller and changed here, so the same instances must be passed
 * for every frame of a run.
 */
package com.cynorel.faceflare.make.newmake

import com.cynorel.App
import com.cynorel.faceflare.imagedetector.FaceDetectionOptimizer
import com.cynorel.faceflare.imagedetector.ImagePreprocessor
import com.cynorel.faceflare.make.CachedFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class FrameExtractionLoop(
    private val totalFrames: Ref.IntRef,
    private val processedFrames: Ref.IntRef,
    private val producedProgress: Ref.FloatRef,
    private val totalFramesHint: Ref.IntRef,
    private val vm: NewMakeActivityViewModel,
    private val frameDir: File
) {
    suspend operator fun invoke(cachedFrame: CachedFrame) {
        // Fails before touching the frame when no swap handle is available.
        if (App.app.getSwapHandle() == null) throw Exception("引擎错误")
        val bitmap = cachedFrame.fetchBitmap()
        val index = cachedFrame.fetchIndex()
        val progress = cachedFrame.fetchProgress()
        val frameDuration = cachedFrame.fetchExtractDuration()
        // Counts frames entered; processedFrames is only incremented after the swap returns.
        totalFrames.element++
        
        // 监控单帧处理时间
        val frameStartTime = System.currentTimeMillis()
        
        // 执行单帧处理
        val swappedBitmap = withContext(Dispatchers.Default) {
            SwapFrameProcessor(cachedFrame, bitmap, vm, index, frameDir, frameDuration).invoke()
        }
        
        val frameEndTime = System.currentTimeMillis()
        val frameProcessTime = frameEndTime - frameStartTime
        
        // 每处理10帧读取一次性能统计
        processedFrames.element++
        if (processedFrames.element % 10 == 0) {
            Timber.tag("Performance")
            Timber.tag("Performance")
            FaceDetectionOptimizer.describeStats()
            Timber.tag("Performance")
            ImagePreprocessor.getCacheStatus()
        }

        // 预览更新节流：每15帧更新一次
        if (index % 15L == 0L) {
            withContext(Dispatchers.Main) {
                PreviewUpdater(vm, swappedBitmap).invoke()
            }
        }
        producedProgress.element = producedProgress.element.coerceIn(0f, 1f)
        // Raising the hint to at least the frames seen keeps the ratio at or below 1 when the
        // total was underestimated, and coerceAtLeast(1) avoids dividing by zero.
        totalFramesHint.element = totalFramesHint.element.coerceAtLeast(totalFrames.element)
        val completedRatio = (processedFrames.element.toFloat() / totalFramesHint.element.coerceAtLeast(1)).coerceIn(0f, 1f)
        val mixed = 0.3f * producedProgress.element + 0.7f * completedRatio
        // Maps progress into 0.12–0.85; for example, produced 0.5 with 20 of 40 frames done gives
        // mixed 0.5, so 0.12 + 0.5 × 0.73 = 0.485.
        vm.updateProgress(0.12f + mixed * 0.73f)
    }
}
