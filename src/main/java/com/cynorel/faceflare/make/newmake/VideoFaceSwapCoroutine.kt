/*
 * Runs one video face swap from the source video to a saved project, step by step, timing each
 * numbered stage with PerformanceMonitor and pushing progress to the view model from 0.06 up to 1.
 * User videos are first screened by an NSFW check on their first frame. The avatar's face data is
 * then set on the swap engine before the streaming swap writes the output file. The result's
 * cover, duration and paths are stored as a video project, coins are recorded, and the output URI
 * is published. Any failed check stops the run by throwing.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.core.net.toUri
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.VideoProjectEntity
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.nsfw.isNsfwContentBlocked
import com.cynorel.faceflare.utils.FileUtils
import com.cynorel.faceflare.utils.MediaMetadataRetrieverUtils
import com.cynorel.faceflare.utils.PerformanceMonitor
import database.DatabaseProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * Holds the inputs for a single run; invoke is a suspend function, so it must be called from a
 * coroutine.
 */
internal class VideoFaceSwapCoroutine(private val viewModel: StreamingMakeViewModel, private val videoUri: Uri, private val isTemplate: Boolean, private val avatarEntity: AvatarEntity, private val coinCost: Int, private val recordType: String?) {
    suspend fun invoke() {
        val logTag = "视频换脸总流程(流式)"

        // 初始化性能监控
        PerformanceMonitor.reset()

        PerformanceMonitor.endStep("0.初始化引擎")
        PerformanceMonitor.start(logTag)

        // 开始第一阶段：提取视频缩略图
        PerformanceMonitor.start("1.提取视频缩略图")

        // Clears the processors and frame list left from an earlier run before a new thumbnail is
        // extracted.
        viewModel.setVideoProcessors.value = null
        viewModel._bitmaps.value = emptyList()

        viewModel.extractThumbnail(videoUri)
        PerformanceMonitor.endStep("1.提取视频缩略图")
        viewModel.setProgress(0.06f)

        // Only non-template videos are screened, and only when the detector is ready; otherwise no
        // content check happens here.
        if (!isTemplate && com.cynorel.faceflare.nsfw.NSFWDetector.isReady()) {
            val retriever = android.media.MediaMetadataRetriever()
            try {
                retriever.setDataSource(App.app, videoUri)
                // Takes the sync frame nearest to time 0 and recycles it right after classifying
                // it.
                val thumbnail = retriever.getFrameAtTime(0, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (thumbnail != null) {
                    val isNSFW = com.cynorel.faceflare.nsfw.NSFWDetector.isNSFW(thumbnail, com.cynorel.faceflare.nsfw.NSFWScenario.CUSTOM_VIDEO)
                    thumbnail.recycle()
                    if (isNSFW) {
                        viewModel.message.value = App.app.getString(R.string.sensitive_content)
                        throw com.cynorel.faceflare.nsfw.NsfwContentBlockedException()
                    }
                }
            } catch (e: Exception) {
                // Only the NSFW block is rethrown; any other failure, such as an unreadable
                // source, is swallowed so the run goes on. The retriever is released either way.
                if (e is com.cynorel.faceflare.nsfw.NsfwContentBlockedException || e.isNsfwContentBlocked()) throw e
                Timber.tag("Streaming")
            } finally {
                retriever.release()
            }
        }

        // 验证视频URI
        PerformanceMonitor.start("2.验证视频URI")
        if (videoUri == Uri.EMPTY) {
            throw IllegalArgumentException("无效的视频URI")
        }
        PerformanceMonitor.endStep("2.验证视频URI")

        PerformanceMonitor.start("3.准备输出")
        // The directory and file names both use a timestamp. The same projectPath later holds the
        // cover, so both outputs share one folder.
        val projectPath = FileUtils.resolveDir(App.app, FileUtils.FileType.PROJECT.directoryName, "Video_${System.currentTimeMillis()}")
        if (!projectPath.exists()) projectPath.mkdirs()
        val outputVideoPath = File(projectPath, "Beauto_${System.currentTimeMillis()}.mp4").path
        PerformanceMonitor.endStep("3.准备输出")
        viewModel.setProgress(0.1f)

        PerformanceMonitor.start("4.准备头像")
        // Fails early if the swap engine has no handle, since the face data below is set on that
        // handle.
        if (App.globalViewModel.swapEngineHandle() == null) {
            throw Exception("换脸引擎未准备好")
        }

        val bitmap = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }.let { options ->
            BitmapFactory.decodeFile(avatarEntity.avatarPath, options)
        }
        // The `!!` throws if the avatar file is missing or cannot be decoded.
        val detectFaceInfo = viewModel.detectFaceInfo(bitmap!!)

        val faceInfoArray = arrayOf<Float>()

        // 验证换脸操作的有效性
        if (!FaceSwapErrorHandler.checkSingleFace(App.globalViewModel.swapEngineHandle(), detectFaceInfo, faceInfoArray, avatarEntity.facePoints)) {
            val errorMessage = FaceSwapErrorHandler.getErrorMessage(FaceSwapErrorHandler.ErrorType.SET_SRC_FAILED)
            viewModel.message.value = errorMessage
            throw IllegalArgumentException("设置头像数据失败")
        } else {
            Timber.tag("Performance")
        }

        // 观看模式句柄存在时，同样为其设置头像数据
        val existing = App.globalViewModel.watchEngine
        if (existing != null) {
            if (!FaceSwapErrorHandler.checkSingleFace(existing, detectFaceInfo, faceInfoArray, avatarEntity.facePoints)) {
                Timber.tag("Performance")
            } else {
                Timber.tag("Performance")
            }
        }

        PerformanceMonitor.endStep("4.准备头像")
        viewModel.setProgress(0.12f)

        PerformanceMonitor.start("5.流式处理")

        val outputPath = viewModel.runStreamingSwap(videoUri, outputVideoPath)

        // A null or empty path from the streaming swap counts as failure.
        if (outputPath == null || outputPath.isEmpty()) {
            Timber.tag("Streaming")
            throw IllegalArgumentException("流式处理失败")
        }

        PerformanceMonitor.endStep("5.流式处理")
        viewModel.setProgress(0.95f)

        PerformanceMonitor.start("6.保存封面")
        val result = outputPath
        val cName = "cover_${System.currentTimeMillis()}.jpg"
        // The cover is saved only when coverFrame holds a Bitmap, but the stored entity still
        // points at cName either way.
        if (viewModel.coverFrame.value is Bitmap) {
            viewModel.saveCover(viewModel.coverFrame.value as Bitmap, projectPath, cName)
            viewModel.setVideoProcessors.value = null
        }
        PerformanceMonitor.endStep("6.保存封面")

        PerformanceMonitor.start("7.入库")
        // The duration is read from the output file; a failed read or missing metadata gives 0L.
        val duration = runCatching {
            MediaMetadataRetrieverUtils.use { retriever ->
                retriever.setDataSource(result)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            }
        }.getOrDefault(0L)
        // createTime and updateTime come from two separate clock reads, so they may differ by a
        // millisecond.
        val data = VideoProjectEntity(createTime = System.currentTimeMillis(), updateTime = System.currentTimeMillis(), resultVideoPath = result, timeInMilliSec = duration, cover = File(projectPath, cName).path, typ = 2)
        DatabaseProvider.getAvatarRepository().insertVideoProject(data)
        PerformanceMonitor.endStep("7.入库")

        // Coin recording runs in a new MainScope without being awaited, so invoke returns before
        // it finishes.
        MainScope().launch {
             viewModel.recordCoins(coinCost, isTemplate, recordType)
        }

        viewModel.setProgress(1f)
        viewModel._videoUri.value = File(result).toUri()

        // Ends the overall timing started at the beginning, then clears the monitor's state.
        PerformanceMonitor.endStep("视频换脸总流程(流式)")
        PerformanceMonitor.clear()
    }
}
