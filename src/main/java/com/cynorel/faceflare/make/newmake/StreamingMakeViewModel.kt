package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.utils.MediaMetadataRetrieverUtils
import com.cynorel.swaplib.model.FSHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamingMakeViewModel {
    private val setProcessorsFlow = MutableStateFlow<List<Bitmap>?>(null)
    private val bitmapsState = MutableStateFlow<List<Bitmap>>(emptyList())

    suspend fun extractVideoThumbnails(videoUri: Uri) = withContext(Dispatchers.IO) {
        MediaMetadataRetrieverUtils.use { retriever ->
            try {
                retriever.setDataSource(App.app, videoUri)
                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                val frames = mutableListOf<Bitmap>()
                val numFrames = 8
                for (i in 0 until numFrames) {
                    // Maps frame i to i/8 of the duration in microseconds: 10000 ms with i = 4
                    // gives 5,000,000 µs. The last frame falls at 7/8, never the end, and a
                    // missing duration puts all eight at 0.
                    val timeUs = (durationMs * 1000 * i) / numFrames
                    // CLOSEST_SYNC snaps to a nearby keyframe, so short clips may yield repeated
                    // frames.
                    val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    if (bitmap != null) frames.add(bitmap)
                }
                bitmapsState.value = frames
                if (frames.isNotEmpty()) {
                    // Left unset when no frame decoded, so the flow stays null.
                    setProcessorsFlow.value = frames.toList()
                }
            } catch (e: Exception) {
                // Both flows are assigned only after the loop, so a failure keeps their previous
                // values.
                AppLog.e("StreamingMakeViewModel", "Failed to extract thumbnails", e)
            }
        }
    }

    // Each worker swaps the faces of incoming tasks and forwards the results in order of arrival
    fun CoroutineScope.launchWorker(
        tasksCh: Channel<SwapTask>,
        resultsCh: Channel<SwapResult>,
        handle: FSHandle
    ) = launch {
        // Ends once tasksCh is closed and drained.
        for (t in tasksCh) {
            val outI420 = swap(handle, t)
            resultsCh.send(SwapResult(t.seq, outI420, t.w, t.h, t.presUs, t.ptsUs))
        }
    }

    data class Candidate(val slot: Int, val face: Int, val dist: Float)
    private class DistanceComparator : Comparator<Candidate> {
        /**
         * Sorts candidates nearest first.
         */
        override fun compare(o1: Candidate, o2: Candidate): Int = compareValues(o1.dist, o2.dist)
    }
}

// Streaming worker infra
data class SwapTask(
    val seq: Long,
    val i420: ByteArray,
    val w: Int,
    val h: Int,
    val landmarks: Array<Float>,
    val shouldAddWatermark: Boolean,
    val wmAssets: Triple<ByteArray, ByteArray, Pair<Int, Int>>?,
    val presUs: Long,
    val ptsUs: Long,
    val slotLandmarks: List<Array<Float>?>? = null // optional per-slot landmarks
)

data class SwapResult(
    val seq: Long,
    val outI420: ByteArray,
    val w: Int,
    val h: Int,
    val presUs: Long,
    val ptsUs: Long
)
