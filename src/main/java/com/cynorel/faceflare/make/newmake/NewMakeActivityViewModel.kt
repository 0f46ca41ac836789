package com.cynorel.faceflare.make.newmake

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.make.MultiFaceSwapProcessor
import com.cynorel.faceflare.make.multi.FaceSwapConfig
import com.cynorel.faceflare.nsfw.NSFWDetector
import com.cynorel.faceflare.nsfw.NSFWScenario
import com.cynorel.faceflare.nsfw.NsfwContentBlockedException
import com.cynorel.faceflare.utils.FileUtils
import database.DatabaseProvider
import com.cynorel.faceflare.data.model.TransactionType
import com.cynorel.faceflare.data.repository.CreditsRepository
import java.io.File
import com.cynorel.swaplib.model.FrameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import logging.AppLog

/**
 * ViewModel of [NewMakeActivity] for the image jobs (single, batch, multi-face); video runs in
 * [StreamingMakeViewModel].
 */
class NewMakeActivityViewModel : BaseViewModel() {
    /** The job's progress, 0..1. */
    val progressFlow = MutableStateFlow(0f)

    /** What the screen shows while the job runs: the target's Uri or the latest swapped Bitmap. */
    val previewBitmapFlow = MutableStateFlow<Any?>(null)

    fun setProgress(progress: Float) {
        progressFlow.value = progress
    }

    fun updateProgress(progress: Float) = setProgress(progress)

    /** The message of a failed make (the screen shows it and closes); null while none. */
    val errorMessageFlow = MutableStateFlow<String?>(null)

    /** The result of a finished make, for the result screen. */
    val resultUriFlow = MutableStateFlow<Uri?>(null)

    private val results = MutableSharedFlow<List<Uri>>(replay = 1)

    /** Every result of a finished make; emits once, at the end (the screen closes on it). */
    val uriListFlow: Flow<List<Uri>> = results

    /** True once a make has finished with a result. */
    val makeFinishedFlow = MutableStateFlow(false)

    /** Video frames of the target (none for image jobs). */
    val framesFlow = MutableStateFlow<List<Bitmap>>(emptyList())
    val statusFlow = MutableStateFlow("")

    /** Batch: the image now being swapped (Uri) or its result, its 1-based number and the batch size. */
    val currentImageFlow: StateFlow<Any?> = previewBitmapFlow
    val completedCountFlow = MutableStateFlow(0)
    val currentIndexFlow: StateFlow<Int> = completedCountFlow
    val totalCountFlow = MutableStateFlow(0)

    private fun finishWith(list: List<Uri>) {
        resultUriFlow.value = list.first()
        makeFinishedFlow.value = true
        results.tryEmit(list)
    }

    /** Runs [job]; a failure without a message of its own gets the generic one. */
    private fun runJob(job: suspend () -> Unit) = viewModelScope.launch {
        try {
            job()
        } catch (e: Exception) {
            AppLog.e("NewMakeActivityViewModel", "make failed", e)
            if (errorMessageFlow.value == null) errorMessageFlow.value = App.app.getString(R.string.str_make_fail)
        }
    }

    fun startImageFaceSwap(uri: Uri, avatarEntity: AvatarEntity, coinCost: Int, isTemplate: Boolean, recordType: String?) = runJob {
        swapImageFace(uri, isTemplate, avatarEntity, coinCost, recordType)
        resultUriFlow.value?.let { finishWith(listOf(it)) }
    }

    fun startBatchImageFaceSwap(uris: List<Uri>, avatarEntity: AvatarEntity, coinCost: Int, recordType: String?) = runJob {
        totalCountFlow.value = uris.size
        val nsfwHit = Ref.BooleanRef()
        val done = mutableListOf<Uri>()
        batchFaceSwapCoroutine(avatarEntity, uris, nsfwHit, done)
        if (done.isEmpty()) {
            errorMessageFlow.value = App.app.getString(if (nsfwHit.element) R.string.sensitive_content else R.string.str_make_fail)
            return@runJob
        }
        consumeCreditsAsync(coinCost, isVideo = false, isTemplate = false, recordType = recordType)
        finishWith(done)
    }

    fun startMultiFaceSwap(context: Context, uri: Uri, configs: List<FaceSwapConfig>, coinCost: Int, recordType: String?) = runJob {
        val (_, cached) = MultiFaceSwapProcessor.processMultiFaceSwapImage(context, uri, configs, this)
            ?: throw Exception("multi face swap failed")
        // The processor leaves its result in the cache; the creation keeps a copy with the projects.
        val outDir = FileUtils.createFile(App.app, FileUtils.FileType.PROJECT.directoryName, "Image_" + System.currentTimeMillis())
        val file = File(cached!!.path!!).copyTo(File(outDir, "Beauto_" + System.currentTimeMillis() + ".jpg"))
        val result = saveCreation(file)
        consumeCreditsAsync(coinCost, isVideo = false, isTemplate = false, recordType = recordType)
        finishWith(listOf(result))
    }

    /** After the screen has shown an error: the running job stops. */
    fun onError() = viewModelScope.coroutineContext.cancelChildren()

    /** Landmarks (x, y pairs) found on a [fromWidth] x [fromHeight] image, moved to a [toWidth] x [toHeight] one; -1 (missing) stays. */
    fun scaleLandmarks(landmarks: Array<Float>?, fromWidth: Int, fromHeight: Int, toWidth: Int, toHeight: Int): Array<Float>? =
        landmarks?.let { pts ->
            Array(pts.size) { i -> if (pts[i] < 0f) pts[i] else pts[i] * (if (i % 2 == 0) toWidth.toFloat() / fromWidth else toHeight.toFloat() / fromHeight) }
        }

    /** Pixel landmarks of a [width] x [height] frame as 0..1 fractions of it; -1 (missing) stays, none (no face) gives an empty array. */
    fun normalizeLandmarks(landmarks: Array<Float>?, width: Int, height: Int): Array<Float> =
        scaleLandmarks(landmarks, width, height, 1, 1) ?: emptyArray()

    /** An I420 frame as packed BGR, the engine's frame format. */
    fun convertYuvToBgr(i420: ByteArray, width: Int, height: Int): ByteArray =
        ByteArray(width * height * 3).also { YuvConverter.yuv420ToBgr(i420, width, height, it) }

    /** The legacy frame loop's swap of one BGR frame at [landmarks] ([swapFaceWithBGR]): the result, saved as frame_NNNNN.jpg in [dir]. */
    suspend fun swapFrameWithLandmarks(index: Long, dir: File, frameDuration: Long, landmarks: Array<Float>, bgr: ByteArray, width: Int, height: Int): Bitmap =
        swapFaceWithBGR(landmarks, index, bgr, width, height, dir)

    /** [swapFrameWithLandmarks] for a frame that is only a bitmap. */
    suspend fun swapFacePreviewAsync(bitmap: Bitmap, index: Long, dir: File, frameDuration: Long, landmarks: Array<Float>): Bitmap =
        swapFrameWithLandmarks(index, dir, frameDuration, landmarks, bitmap.toFrameInfo().pCache!!, bitmap.width, bitmap.height)

    /** Records a saved result image as a creation (Creations page); its Uri. */
    private suspend fun saveCreation(file: File): Uri {
        val now = System.currentTimeMillis()
        DatabaseProvider.getAvatarRepository().insertImageProject(ImageProjectEntity(now, now, file.path, "", file.path, "jpg", 1))
        return Uri.fromFile(file)
    }

    /** Whether [uri] can be opened for reading. */
    fun isUriReadable(uri: Uri): Boolean =
        runCatching { App.app.contentResolver.openInputStream(uri)?.use { true } ?: false }.getOrDefault(false)

    /** A packed BGR frame whose buffer holds all its rows. */
    fun isValidFrameInfo(frame: FrameInfo): Boolean = frame.run {
        width > 0 && height > 0 && stride >= width * 3 && (pCache?.size ?: 0) >= height * stride
    }

    @JvmName("isValidFrame")
    fun FrameInfo.isValidFrameInfo(): Boolean = isValidFrameInfo(this)

    /**
     * Landmarks (x, y pairs) in pixels of a [sourceWidth] x [sourceHeight] image: normalized ones
     * (all at most 1) are scaled to pixels, pixel ones are kept; -1 (a missing point) stays.
     */
    fun scaleLandmarksForSource(sourceLandmarks: Array<Float>, sourceWidth: Int, sourceHeight: Int): Array<Float> {
        if (sourceLandmarks.all { it <= 1f }) {
            return Array(sourceLandmarks.size) { i ->
                val v = sourceLandmarks[i]
                if (v < 0f) v else v * (if (i % 2 == 0) sourceWidth else sourceHeight)
            }
        }
        return sourceLandmarks
    }

    /**
     * One image of a batch, with the avatar already set as the engine's source: NSFW check, swap
     * (an image without a face is kept as it is), save into [dir] and record it; the result's Uri.
     */
    suspend fun swapBatchImageAsync(uri: Uri, dir: File, index: Int): Uri? = withContext(Dispatchers.IO) {
        val bitmap = App.app.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return@withContext null
        if (NSFWDetector.isReady() && NSFWDetector.isNSFW(bitmap, NSFWScenario.CUSTOM_IMAGE)) throw NsfwContentBlockedException()
        val frame = bitmap.toFrameInfo()
        val landmarks = scaleLandmarksForSource(FaceDetectorManager.detectLandmarksTryingOrientations(bitmap), frame.width, frame.height)
        val result = if (landmarks.isEmpty()) frame else FaceSwapErrorHandler.swapFaceSafely(App.globalViewModel.engine, frame, landmarks) ?: return@withContext null
        val name = "Beauto_" + System.currentTimeMillis() + "_" + index + ".jpg"
        if (!saveBitmapSync(result.pCache!!.bgrToBitmap(result.width, result.height), dir, name)) return@withContext null
        saveCreation(File(dir, name))
    }

    /** Charges [coinCost] credits for a finished make, in the background (the result is kept either way). */
    fun consumeCreditsAsync(coinCost: Int, isVideo: Boolean, isTemplate: Boolean, recordType: String?) {
        viewModelScope.launch { CreditsRepository.safeConsumeCredits(coinCost, faceSwapTransaction(isVideo, isTemplate).value, recordType) }
    }

    /** Packed BGR (the engine's frame format) to an opaque ARGB bitmap. */
    fun bgrToBitmap(bgr: ByteArray, width: Int, height: Int): Bitmap = MultiFaceSwapProcessor.bgrToBitmap(bgr, width, height)

    @JvmName("bgrBytesToBitmap")
    fun ByteArray.bgrToBitmap(width: Int, height: Int): Bitmap = bgrToBitmap(this, width, height)

    @JvmName("frameInfoOf")
    fun toFrameInfo(bitmap: Bitmap): FrameInfo = bitmap.toFrameInfo()

    /** The bitmap as an engine frame: packed BGR, format 1, stride width*3. */
    fun Bitmap.toFrameInfo(): FrameInfo = MultiFaceSwapProcessor.createFrameInfo(this)

    /** [saveBitmapSync] in the background. */
    fun saveFrameAsync(bitmap: Bitmap, dir: File, name: String) {
        viewModelScope.launch(Dispatchers.IO) { saveBitmapSync(bitmap, dir, name) }
    }

    /** Writes [bitmap] as a JPEG [name] in [dir]; false if that fails. */
    fun saveBitmapSync(bitmap: Bitmap, dir: File, name: String): Boolean = try {
        dir.mkdirs()
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    } catch (e: Exception) {
        AppLog.e("NewMakeActivityViewModel", "saving $name failed", e)
        false
    }
}

/** The credits ledger's type of a face swap make. */
internal fun faceSwapTransaction(isVideo: Boolean, isTemplate: Boolean): TransactionType = when {
    isTemplate && isVideo -> TransactionType.TEMPLATE_VIDEO_FACESWAP
    isTemplate -> TransactionType.TEMPLATE_PHOTO_FACESWAP
    isVideo -> TransactionType.CUSTOM_VIDEO_FACESWAP
    else -> TransactionType.CUSTOM_PHOTO_FACESWAP
}
