/*
 * Runs the face-swap pipeline for one preview Bitmap on the IO dispatcher: it detects faces,
 * builds a FrameInfo, swaps through FaceSwapErrorHandler.swapFaceSafely, converts the BGR result
 * back to a Bitmap and saves it through saveFrameAsync. Every path saves exactly one file named
 * from the frame index, so the sequence has no gaps whether the swap succeeds, fails or finds no
 * face. Unlike swapFaceWithBGR, a failure returns the untouched input bitmap rather than a 1x1
 * placeholder. Step timings are bracketed by PerformanceMonitor calls and summarised every 20th
 * frame.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import com.cynorel.App
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.utils.PerformanceMonitor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun NewMakeActivityViewModel.swapFaceWithPreview(
    target: Bitmap,
    outputDir: File,
    index: Long,
    getFrameDuration: Long
): Bitmap = withContext(Dispatchers.IO) {
    val startTime = System.currentTimeMillis()

    //人脸检测
    PerformanceMonitor.endStep("【帧处理】人脸检测")
    val faces = FaceDetectorManager.optimizedDetectFaces(target)
    PerformanceMonitor.getStepTime("【帧处理】人脸检测")

    // With no detected face, the conversion and the native swap are skipped entirely, and the
    // original frame fills this index.
    if (faces.isEmpty()) {
        PerformanceMonitor.endStep("保存原始帧(异步)")
        val frameNum = String.format("%05d", index)
        saveFrameAsync(target, outputDir, "frame_$frameNum.jpg")
        PerformanceMonitor.getStepTime("保存原始帧(异步)")
        // Logs only for indices 0, 20, 40 and so on; the comparison uses 0L because index is a
        // Long.
        if (index % 20 == 0L) {
            Timber.tag("Performance").i("💾 保存原始帧: ${PerformanceMonitor.getStepStartTime("保存原始帧(异步)")}")
        }
        return@withContext target
    }

    //换脸处理
    PerformanceMonitor.endStep("【帧处理】图像信息准备")
    val frameInfo = target.toFrameInfo()
    PerformanceMonitor.getStepTime("【帧处理】图像信息准备")

    PerformanceMonitor.endStep("【帧处理】换脸算法")
    // The swap handle is passed as is, possibly null, unlike the `!!` in the BGR path; what
    // happens with a null handle depends on swapFaceSafely.
    val swappedFrame = FaceSwapErrorHandler.swapFaceSafely(App.current.getSwapHandle(), frameInfo, faces)
    PerformanceMonitor.getStepTime("【帧处理】换脸算法")

    val pCache = swappedFrame?.pCache
    if (swappedFrame != null && pCache != null) {
        //保存处理后的帧
        
        //顺便获取处理后帧的bitmap
        PerformanceMonitor.endStep("【帧处理】图像格式转换")
        var retBitmap = bgrToBitmap(pCache, swappedFrame.width, swappedFrame.height)
        PerformanceMonitor.getStepTime("【帧处理】图像格式转换")

        PerformanceMonitor.endStep("【帧处理】保存帧文件(异步)")
        val frameNum = String.format("%05d", index)

        // Uses the same file-name pattern as both fallback branches, so an index yields one name
        // whichever branch runs.
        saveFrameAsync(retBitmap, outputDir, "frame_$frameNum.jpg")
        PerformanceMonitor.getStepTime("【帧处理】保存帧文件(异步)")

        val endTime = System.currentTimeMillis()


        //打印耗时统计
        Timber.tag("Performance").i("🎭 换脸处理完成 [第${index}帧] 总耗时: ${endTime - startTime}ms")
        // getFrameDuration is used only here, for logging.
        Timber.tag("Performance").i("⏱️ 帧间隔: $getFrameDuration")

        //每20帧打印一次各步骤统计
        if (index % 20 == 0L) {
            // The summary reads each step by the exact label used when it was timed above, so
            // renaming one label without the other breaks that line; it prints only on the
            // successful swap path.
            Timber.tag("Performance").i("📊==================性能耗时统计==================")
            Timber.tag("Performance").i("🔍 人脸检测: ${PerformanceMonitor.getStepStartTime("【帧处理】人脸检测")}")
            Timber.tag("Performance").i("📋 图像信息准备: ${PerformanceMonitor.getStepStartTime("【帧处理】图像信息准备")}")
            Timber.tag("Performance").i("🎭 换脸算法: ${PerformanceMonitor.getStepStartTime("【帧处理】换脸算法")}")
            Timber.tag("Performance").i("🎨 图像格式转换: ${PerformanceMonitor.getStepStartTime("【帧处理】图像格式转换")}")
            Timber.tag("Performance").i("💾 保存帧文件: ${PerformanceMonitor.getStepStartTime("【帧处理】保存帧文件(异步)")}")
            Timber.tag("Performance").i("================================================")
            Timber.tag("Performance").i("⏱️ 本帧总耗时: ${endTime - startTime}ms")
        }

        // As the last expression of the branch, this becomes the withContext result.
        retBitmap
    } else {
        //保存原始帧
        PerformanceMonitor.endStep("保存原始帧(异步)")
        val frameNum = String.format("%05d", index)
        saveFrameAsync(target, outputDir, "frame_$frameNum.jpg")
        PerformanceMonitor.getStepTime("保存原始帧(异步)")
        // Same 20-frame throttle as the no-face branch, so a failed swap logs on the same
        // schedule.
        if (index % 20 == 0L) {
            Timber.tag("Performance").i("💾 保存原始帧: ${PerformanceMonitor.getStepStartTime("保存原始帧(异步)")}")
        }

        target
    }
}
