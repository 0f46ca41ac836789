/*
 * Samples frames from a video with MediaMetadataRetriever. extractFrames steps through the
 * duration at a fixed interval on the IO dispatcher and passes each decoded bitmap, its index, a
 * progress percentage and a PerformanceMonitor step time to the suspend callback. getVideoFrame
 * grabs a single preview frame. Each call creates and releases its own retriever, so calls share
 * no state.
 */
package com.cynorel.faceflare.make

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import com.cynorel.faceflare.utils.PerformanceMonitor
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import com.cynorel.faceflare.utils.ToastHelper

object FrameExtractor {

    /**
     * 从视频中提取帧并进行处理
     */
    suspend fun extractFrames(
        videoPath: String,
        frameRate: Int,
        onFrameExtracted: (suspend (Bitmap, Long, Float, Long) -> Unit)? = null
    ): Unit = withContext(Dispatchers.IO) {
        var extractStartTime = System.currentTimeMillis()
        AppLog.tag("Performance")
        val retriever = MediaMetadataRetriever()
        try {
            val setupStartTime = System.currentTimeMillis()
            retriever.setDataSource(videoPath)
            // A missing or unparsable duration becomes 0, so the loop below never runs and no
            // frame is reported.
            val timeInMilliSec = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            val setupEndTime = System.currentTimeMillis()
            AppLog.tag("Performance")
            // 已回调的帧数，用于计算进度
            var frameIndex = 0L
            val frameExtractStartTime = System.currentTimeMillis()
            PerformanceMonitor.endStep("视频帧提取总流程")
            // The interval uses integer division, so 30 fps gives 33 ms. frameRate must be between
            // 1 and 1000 so that the step stays positive.
            for (i in 0 until timeInMilliSec step (1000L / frameRate)) {
                AppLog.tag("Performance")
                AppLog.tag("Performance")
                AppLog.tag("Performance")
                PerformanceMonitor.setTotalDuration(frameIndex)
                PerformanceMonitor.endStep("视频帧提取")
                // getFrameAtTime expects microseconds, hence i * 1000. OPTION_CLOSEST decodes the
                // exact timestamp rather than the nearest sync frame.
                var bitmap = retriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                var getFrameDuration = PerformanceMonitor.getStepTime("视频帧提取")
                AppLog.tag("Performance")
                if (bitmap != null) {
                    AppLog.tag("Performance")
                    // At 30 fps and 10500 ms the divisor is the number of sampled timestamps,
                    // ceil(10500 / 33) = 319, so frame 150 reports about 47%.
                    val progress = (frameIndex.toFloat() / ((timeInMilliSec + 1000L / frameRate - 1) / (1000L / frameRate)) * 100)
                    onFrameExtracted?.invoke(bitmap, frameIndex, progress, getFrameDuration)
                    // The index advances only for decoded frames, so a null frame leaves no gap in
                    // the indices passed to the callback.
                    frameIndex++
                }
            }
            PerformanceMonitor.getStepTime("视频帧提取总流程")
            var firstOneend = System.currentTimeMillis()
            AppLog.tag("Performance")
        } catch (e: Exception) {
            // Cancellation is rethrown before the toast. Other errors are shown to the user and
            // then rethrown to the caller.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastHelper.show("error:${e.message},please exit then try again!" )
            throw e
        } finally {
            // The release runs on success, on failure and on cancellation.
            retriever.release()
        }
    }

    @Throws(IOException::class)
    fun getVideoFrame(context: Context, videoUri: Uri): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, videoUri)
            // The timestamp is in microseconds. This overload may return a nearby sync frame
            // rather than the exact one.
            retriever.getFrameAtTime(1000000) // 获取1秒处的帧
        } catch (e: Exception) {
            Log.d("VideoFrame", "Error retrieving video frame", e)
            // Any failure is logged and turned into null, so callers must handle a missing
            // preview.
            null
        } finally {
            retriever.release()
        }
    }
}
