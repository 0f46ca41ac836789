/*
 * Swaps the face in one cached frame and returns the result as a bitmap. Landmarks come from the
 * cache when present; otherwise a fallback detection on the bitmap supplies them, timed with
 * PerformanceMonitor. When the frame carries I420 data with positive dimensions, the landmarks are
 * brought to the I420 size, normalized and swapped on a BGR conversion. Otherwise the landmarks
 * are normalized against the bitmap size and the preview swap is used.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import com.cynorel.faceflare.imagedetector.FaceDetectionOptimizer
import com.cynorel.faceflare.make.CachedFrame
import com.cynorel.faceflare.utils.PerformanceMonitor
import com.google.mlkit.vision.common.InputImage
import java.io.File

internal class SwapFrameProcessor(
    private val cachedFrame: CachedFrame,
    private val bitmap: Bitmap,
    private val vm: NewMakeActivityViewModel,
    private val index: Long,
    private val frameDir: File,
    private val frameDuration: Long
) {
    suspend operator fun invoke(): Bitmap {
        // 缓存中没有关键点时才做人脸检测
        var origLandmarks = cachedFrame.fetchLandmarks()
        // Fallback detection runs on bitmap pixels, so these landmarks are in bitmap coordinates.
        if (origLandmarks == null) {
            PerformanceMonitor.startStep("【帧处理】人脸检测(消费者回退)")
            origLandmarks = FaceDetectionOptimizer.optimizedDetectorFaceProcess(
                InputImage.fromBitmap(bitmap, 0),
                index.toInt()
            ) { LandmarkDetector().detect(it) }
            PerformanceMonitor.endStep("【帧处理】人脸检测(消费者回退)")
        }
        val i420 = cachedFrame.fetchYuvI420()
        val i420Width = cachedFrame.fetchI420Width()
        val i420Height = cachedFrame.fetchI420Height()
        
        // Zero or negative dimensions send the frame down the bitmap path even when I420 data
        // exists.
        return if (i420 != null && i420Width > 0 && i420Height > 0) {
            // 有 YUV 数据时按帧尺寸换脸
            val nv21Width = i420Width
            val nv21Height = i420Height
            val lmRefWidth: Int
            val lmRefHeight: Int
            // Cached landmarks are treated as I420-frame coordinates, and fallback ones as bitmap
            // coordinates.
            if (cachedFrame.fetchLandmarks() != null) {
                lmRefWidth = nv21Width
                lmRefHeight = nv21Height
            } else {
                lmRefWidth = bitmap.width
                lmRefHeight = bitmap.height
            }

            // 参考尺寸不同时才缩放关键点
            val scaledLandmarks = if (lmRefWidth == nv21Width && lmRefHeight == nv21Height) {
                origLandmarks
            } else {
                vm.scaleLandmarks(origLandmarks, lmRefWidth, lmRefHeight, nv21Width, nv21Height)
            }

            // 归一化
            val normalizedLandmarks = vm.normalizeLandmarks(scaledLandmarks, nv21Width, nv21Height)
            val bgr = vm.convertYuvToBgr(i420, nv21Width, nv21Height)
            vm.swapFrameWithLandmarks(index, frameDir, frameDuration, normalizedLandmarks, bgr, nv21Width, nv21Height)
        } else {
            // 否则使用 Bitmap 做预览换脸
            run {
                val normalizedLandmarks = vm.normalizeLandmarks(origLandmarks, bitmap.width, bitmap.height)
                vm.swapFacePreviewAsync(bitmap, index, frameDir, frameDuration, normalizedLandmarks)
            }
        }
    }
}
