package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.model.TransactionType
import com.cynorel.faceflare.data.repository.CreditsRepository
import java.io.File
import com.cynorel.swaplib.model.FrameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * ViewModel of [NewMakeActivity], the progress screen every make job runs under. Holds only the
 * members the jobs in the build use so far.
 */
class NewMakeActivityViewModel : BaseViewModel() {
    /** The job's progress, 0..1. */
    val progressFlow = MutableStateFlow(0f)

    /** What the screen shows while the job runs: the target's Uri or the latest swapped Bitmap. */
    val previewBitmapFlow = MutableStateFlow<Any?>(null)

    fun setProgress(progress: Float) {
        progressFlow.value = progress
    }

    /** Charges [coinCost] credits for a finished make, in the background (the result is kept either way). */
    fun consumeCreditsAsync(coinCost: Int, isVideo: Boolean, isTemplate: Boolean, recordType: String?) {
        val type = when {
            isTemplate && isVideo -> TransactionType.TEMPLATE_VIDEO_FACESWAP
            isTemplate -> TransactionType.TEMPLATE_PHOTO_FACESWAP
            isVideo -> TransactionType.CUSTOM_VIDEO_FACESWAP
            else -> TransactionType.CUSTOM_PHOTO_FACESWAP
        }
        viewModelScope.launch { CreditsRepository.safeConsumeCredits(coinCost, type.value, recordType) }
    }

    /** Packed BGR (the engine's frame format) to an opaque ARGB bitmap. */
    fun bgrToBitmap(bgr: ByteArray, width: Int, height: Int): Bitmap {
        val pixels = IntArray(width * height) { i ->
            (0xFF shl 24) or ((bgr[i * 3 + 2].toInt() and 0xFF) shl 16) or
                ((bgr[i * 3 + 1].toInt() and 0xFF) shl 8) or (bgr[i * 3].toInt() and 0xFF)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The bitmap as an engine frame: packed BGR, format 1, stride width*3. */
    fun Bitmap.toFrameInfo(): FrameInfo {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        val bgr = ByteArray(pixels.size * 3)
        pixels.forEachIndexed { i, p -> bgr[i * 3] = p.toByte(); bgr[i * 3 + 1] = (p shr 8).toByte(); bgr[i * 3 + 2] = (p shr 16).toByte() }
        return FrameInfo().also { it.pCache = bgr; it.format = 1; it.width = width; it.height = height; it.stride = width * 3 }
    }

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
