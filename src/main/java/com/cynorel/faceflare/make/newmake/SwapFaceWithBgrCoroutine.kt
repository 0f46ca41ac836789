/*
 * Swaps faces on one raw BGR frame on the IO dispatcher, turns the native result into a Bitmap,
 * saves it synchronously as a JPEG numbered by the frame index, and returns it. Each stage is
 * wrapped in a PerformanceMonitor endStep call before it and a getStepTime call after it, both
 * using the same label. When the native call gives no frame or no pixel buffer, the unswapped
 * input is written under the same file name and a 1x1 bitmap is returned instead.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import com.cynorel.App
import com.cynorel.faceflare.utils.PerformanceMonitor
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FrameInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 使用BGR字节数组进行换脸处理
 */
internal suspend fun NewMakeActivityViewModel.swapFaceWithBGR(
    landmarks: Array<kotlin.Float>,
    index: Long,
    bgr: ByteArray,
    width: Int,
    height: Int,
    outputDir: File
): Bitmap = withContext(Dispatchers.IO) {
    val startTime = System.currentTimeMillis()

    PerformanceMonitor.endStep("【帧处理】图像信息准备(BGR)")
    // 使用传入的BGR数据创建FrameInfo结构
    val frameInfo = FrameInfo().apply {
        pCache = bgr
        format = 1  // BGR格式
        this.width = width
        this.height = height
        stride = width * 3  // BGR格式每像素3字节
    }
    PerformanceMonitor.getStepTime("【帧处理】图像信息准备(BGR)")

    //呼叫jni方法进行换脸算法处理
    PerformanceMonitor.endStep("【帧处理】换脸算法(BGR)")
    var bitmap: Bitmap
    
    // The `!!` throws a NullPointerException if no swap handle exists; it escapes to the caller
    // and no file is written for this index.
    val filter = App.current.getSwapHandle()!!
    // A null result, or a result with a null pCache, sends control to the fallback branch below.
    val swappedFrame = NativeLib.INSTANCE.DLFaceSwapFromBuffer(filter, frameInfo, landmarks)
    PerformanceMonitor.getStepTime("【帧处理】换脸算法(BGR)")


    val pCache = swappedFrame?.pCache
    if (swappedFrame != null && pCache != null) {
        //顺便获取处理后帧的bitmap
        PerformanceMonitor.endStep("【帧处理】图像格式转换")
        bitmap = bgrToBitmap(pCache, swappedFrame.width, swappedFrame.height)
        PerformanceMonitor.getStepTime("【帧处理】图像格式转换")

        PerformanceMonitor.endStep("【帧处理】保存帧文件")
        // Zero-pads the index to five digits, so 7 becomes "00007"; indices above 99999 come out
        // longer and stop sorting by name.
        val frameNum = String.format("%05d", index)

        // The save is synchronous, so the JPEG is written before this coroutine returns the
        // bitmap.
        saveBitmapSync(bitmap, outputDir, "frame_$frameNum.jpg")
        PerformanceMonitor.getStepTime("【帧处理】保存帧文件")

    }else{
        // 换脸失败时返回1x1的占位图
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // Save the unprocessed frame so the output sequence stays contiguous.
        saveBitmapSync(bgrToBitmap(bgr, width, height), outputDir, "frame_${String.format("%05d", index)}.jpg")
    }

    val endTime = System.currentTimeMillis()


    Timber.tag("Performance").i("🎭 换脸处理完成 [第${index}帧] 总耗时: ${endTime - startTime}ms")

    return@withContext bitmap
}
