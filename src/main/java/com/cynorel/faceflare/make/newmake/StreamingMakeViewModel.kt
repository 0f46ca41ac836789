/*
 * Makes face-swapped videos by streaming. The target video is decoded frame by frame and thinned
 * to a set frame rate, and its faces are found. A pool of workers sharing one native engine handle
 * does the swap, and each frame is shown on an optional preview and encoded to MP4 in frame order,
 * with the source's audio muxed back in at the end. Frames travel as I420 byte arrays through two
 * bounded channels, tasks to the workers and results to a reordering loop, so a slow stage holds
 * decoding back instead of piling frames up in memory. The multi-face make first fills slots and
 * slotSources, which the frame loop and swap then read to match and swap each face with its own
 * avatar. Progress, thumbnails, the cover frame, the finished Uri and any failure message are
 * published as state flows; frame rate and buffer settings belong before a make starts, while the
 * renderer is looked up for every frame.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.VideoProjectEntity
import com.cynorel.faceflare.detail.MultiFaceDetector
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.make.AsyncFrameExtractor
import com.cynorel.faceflare.make.FaceSwapErrorHandler
import com.cynorel.faceflare.make.MultiFaceSwapProcessor
import com.cynorel.faceflare.utils.FileUtils
import database.DatabaseProvider
import com.cynorel.faceflare.make.multi.FaceSwapConfig
import com.cynorel.faceflare.utils.MediaMetadataRetrieverUtils
import com.cynorel.faceflare.utils.MediaMuxerUtils
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FSHandle
import com.cynorel.swaplib.model.FrameInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import render.I420Renderer
import java.io.File
import java.util.TreeMap

/**
 * Makes run in viewModelScope, so they end with the ViewModel; job holds only the latest launched
 * make, the one release and onStreamError cancel.
 */
class StreamingMakeViewModel : ViewModel() {
    /**
     * Null until an extraction yields at least one frame; it then holds a copy of that list, and a
     * failed or empty extraction leaves the last value in place.
     */
    private val setProcessorsFlow = MutableStateFlow<List<Bitmap>?>(null)
    /**
     * Set by every extraction that does not throw, even to an empty list, unlike
     * setProcessorsFlow.
     */
    private val bitmapsState = MutableStateFlow<List<Bitmap>>(emptyList())

    /** The names the video job uses for the thumbnail state and its extraction. */
    val setVideoProcessors get() = setProcessorsFlow
    /**
     * The same flow as framesFlow, under another name.
     */
    val _bitmaps get() = bitmapsState
    suspend fun extractThumbnail(videoUri: Uri) = extractVideoThumbnails(videoUri)

    /**
     * Make progress from 0 to 1: the multi-face make sets 0.1 before streaming, the frame loop
     * moves it between 0.12 and 0.92, and 1 follows once the project is saved and charged.
     */
    val progressFlow = MutableStateFlow(0f)
    fun setProgress(progress: Float) { progressFlow.value = progress }

    /** The target's thumbnails, for the frame strip. */
    val framesFlow: StateFlow<List<Bitmap>> = bitmapsState
    val statusFlow = MutableStateFlow("")

    /** The message of a failed make; [messageFlow] has only the real ones. */
    val message = MutableStateFlow<String?>(null)
    /**
     * Emits only non-null messages; as a StateFlow sits underneath, a new collector gets the
     * current message again.
     */
    val messageFlow: Flow<String> = message.filterNotNull()

    /** The finished video; [uriFlow] emits it once, [isFinished] turns true with it. */
    val _videoUri = MutableStateFlow<Uri?>(null)
    val uriFlow: Flow<Uri> = _videoUri.filterNotNull()
    /**
     * Emits false while no video exists, then true.
     */
    val isFinished: Flow<Boolean> = _videoUri.map { it != null }

    /** The first swapped frame, the creation's cover. */
    val coverFrame = MutableStateFlow<Any?>(null)

    /**
     * Also the encoder's frame rate and the unit of the buffer sizes; it must be above zero, as
     * the frame step divides by it.
     */
    private var frameRate = 15
    /**
     * Workers launched per run; configureStreaming keeps it at least 1, and the multi-face make
     * sets it to 1.
     */
    private var workers = 2
    /**
     * Both default to 0, which leaves each channel room for just [workers] items; runStreamingSwap
     * shows how they size the channels.
     */
    private var minBufferSeconds = 0.0
    private var maxBufferSeconds = 0.0
    private var renderer: I420Renderer? = null
    private var job: Job? = null

    /** Frames kept per second of video (the rest are dropped). */
    fun setFrameRate(fps: Int) { frameRate = fps }

    /**
     * [minSeconds] and [maxSeconds] of buffered video between decoding and encoding (the sizes of
     * the queues: decoded frames wait up to [minSeconds], swapped ones make it [maxSeconds] in all)
     * and the number of swap [workerCount] workers sharing the engine.
     */
    fun configureStreaming(minSeconds: Double, maxSeconds: Double, workerCount: Int) {
        minBufferSeconds = minSeconds
        maxBufferSeconds = maxSeconds
        // Zero or negative counts become 1, so at least one worker consumes tasks.
        workers = workerCount.coerceAtLeast(1)
    }

    /** The preview the swapped frames go to while the video is made; null detaches it. */
    fun attachRenderer(renderer: I420Renderer?) { this.renderer = renderer }

    /**
     * Cancels the running make and detaches the preview so no further frames reach it.
     */
    fun release() { job?.cancel(); renderer = null }

    /**
     * Cancels the running make job, which ends its streaming run through coroutine cancellation.
     */
    fun onStreamError() { job?.cancel() }

    /**
     * The work itself is in VideoFaceSwapCoroutine; any exception it throws ends here as a log
     * entry and, unless a message is already set, the generic failure text.
     */
    fun startVideoMake(videoUri: Uri, avatarEntity: AvatarEntity, coinCost: Int, isTemplate: Boolean, recordType: String?) {
        job = viewModelScope.launch {
            try {
                VideoFaceSwapCoroutine(this@StreamingMakeViewModel, videoUri, isTemplate, avatarEntity, coinCost, recordType).invoke()
            } catch (e: Exception) {
                AppLog.e("StreamingMakeViewModel", "video make failed", e)
                // Keeps any message already set, so an earlier one is not overwritten.
                if (message.value == null) message.value = App.app.getString(R.string.str_make_fail)
            }
        }
    }

    /** Multi-face video: each face of [slots] gets its own avatar, set as the engine's source before its swap. */
    private var slots: List<FaceSwapConfig> = emptyList()
    /**
     * Index-aligned with slots: each entry is the avatar as an engine frame with its face points,
     * or null when the avatar file could not be decoded, in which case that slot's face is left
     * unswapped.
     */
    private var slotSources: List<Pair<FrameInfo, Array<Float>>?> = emptyList()

    /**
     * Prepares the avatars, streams the video with per-slot matching, saves the result and cover
     * as a project and charges credits; the Uri is published only after all of that.
     */
    fun startMultiVideoMake(videoUri: Uri, configs: List<FaceSwapConfig>, coinCost: Int, recordType: String?) {
        job = viewModelScope.launch {
            try {
                slotSources = configs.map { c -> BitmapFactory.decodeFile(c.avatarEntity.avatarPath)?.let { detectFaceInfo(it) to c.avatarEntity.facePoints } }
                slots = configs
                workers = 1 // one engine handle, whose source changes face by face
                extractThumbnail(videoUri)
                setProgress(0.1f)
                val now = System.currentTimeMillis()
                val dir = FileUtils.resolveDir(App.app, FileUtils.FileType.PROJECT.directoryName, "Video_$now").apply { mkdirs() }
                // A null path from the streaming run becomes an exception, so the catch below
                // reports the failure and nothing is saved or charged.
                val out = runStreamingSwap(videoUri, File(dir, "Beauto_$now.mp4").path) ?: throw IllegalStateException("streaming failed")
                val cover = File(dir, "cover_$now.jpg")
                (coverFrame.value as? Bitmap)?.let { saveCover(it, dir, cover.name) }
                // Duration of the finished file in milliseconds, 0 when the metadata is missing or
                // not a number.
                val duration = MediaMetadataRetrieverUtils.use { it.setDataSource(out); it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L }
                DatabaseProvider.getAvatarRepository().insertVideoProject(
                    VideoProjectEntity(createTime = now, updateTime = now, resultVideoPath = out, timeInMilliSec = duration, cover = cover.path, typ = 2))
                // Charged as a video, not as a template.
                recordCoins(coinCost, false, recordType)
                setProgress(1f)
                // Set last, so uriFlow and isFinished fire only after the project is saved and the
                // credits charged.
                _videoUri.value = Uri.fromFile(File(out))
            } catch (e: Exception) {
                AppLog.e("StreamingMakeViewModel", "multi-face video make failed", e)
                if (message.value == null) message.value = App.app.getString(R.string.str_make_fail)
            }
        }
    }

    /**
     * Each slot's face in this frame: the nearest detected face to the slot's face, each face used once.
     * The frame is decoded unrotated, so the slot's box (on the upright frame) is turned back by [rotation].
     */
    private fun matchSlots(faces: List<MultiFaceDetector.FaceOnSource>, rotation: Int): List<Array<Float>?> {
        // Every slot is paired with every detected face by the squared distance between centres; 2
        // slots and 3 faces make 6 candidates, sorted nearest first.
        val candidates = slots.flatMapIndexed { slot, c ->
            val (cx, cy) = unrotatedCenter(c.detectedFace, rotation)
            faces.mapIndexed { i, f ->
                val dx = f.boundingBox.exactCenterX() - cx
                val dy = f.boundingBox.exactCenterY() - cy
                Candidate(slot, i, dx * dx + dy * dy)
            }
        }.sortedWith(DistanceComparator())
        val result = arrayOfNulls<Array<Float>>(slots.size)
        val used = mutableSetOf<Int>()
        // Greedy pass: a pair counts only if its slot is still empty and its face unused, and
        // used.add runs only for an empty slot. Example: distances A0=4, B0=9, B1=25, A1=100 give
        // A face 0, skip B0 as face 0 is taken, then give B face 1. Slots left without a face stay
        // null.
        for (c in candidates) if (result[c.slot] == null && used.add(c.face)) result[c.slot] = faces[c.face].points
        return result.toList()
    }

    /** The centre of [face]'s box (on the frame shown turned by [rotation] degrees clockwise) on the unturned frame. */
    private fun unrotatedCenter(face: DetectedFace, rotation: Int): Pair<Float, Float> {
        // Centre of the box in the upright frame's coordinates.
        val x = (face.boundingBox.left + face.boundingBox.right) / 2
        val y = (face.boundingBox.top + face.boundingBox.bottom) / 2
        // Example with sourceWidth 720 and sourceHeight 1280: centre (100, 200) maps to (200, 620)
        // at rotation 90 and to (620, 1080) at 180. Any other angle is taken as unturned.
        return when (rotation) {
            90 -> y to face.sourceWidth - x
            180 -> face.sourceWidth - x to face.sourceHeight - y
            270 -> face.sourceHeight - y to x
            else -> x to y
        }
    }

    /** The avatar as an engine frame (packed BGR). */
    fun detectFaceInfo(bitmap: Bitmap): FrameInfo = MultiFaceSwapProcessor.createFrameInfo(bitmap)

    fun saveCover(bitmap: Bitmap, dir: File, name: String) {
        dir.mkdirs()
        // Overwrites any file of that name, written as JPEG at quality 90.
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Charges a finished video make. */
    suspend fun recordCoins(coinCost: Int, isTemplate: Boolean, recordType: String?) {
        // Always charged as a video.
        chargeCoins(coinCost, true, isTemplate, recordType)
    }

    /** Charges a finished make. */
    suspend fun chargeCoins(coinCost: Int, isVideo: Boolean, isTemplate: Boolean, recordType: String?) {
        // The transaction kind comes from faceSwapTransaction for the video and template flags.
        CreditsRepository.safeConsumeCredits(coinCost, faceSwapTransaction(isVideo, isTemplate).value, recordType)
    }

    /** One frame: I420 to BGR, the engine's swap at the frame's landmarks, back to I420; the frame unchanged without a face or on failure. */
    fun swap(handle: FSHandle, task: SwapTask): ByteArray {
        // Multi-face tasks give one (slot, points) pair per matched slot and drop unmatched slots;
        // single-face tasks give one pair with slot -1 and the detected landmarks.
        val faces = task.slotLandmarks?.mapIndexed { slot, pts -> pts?.let { slot to it } }?.filterNotNull() ?: listOf(-1 to task.landmarks)
        // Also true for an empty list, so a frame with no matched slot comes back as the same
        // array, unconverted.
        if (faces.all { it.second.isEmpty() }) return task.i420
        var bgr = ByteArray(task.w * task.h * 3)
        YuvConverter.yuv420ToBgr(task.i420, task.w, task.h, bgr)
        // Faces are swapped one after another on the same BGR buffer, so each swap starts from the
        // previous one's output.
        for ((slot, pts) in faces) {
            val source = slotSources.getOrNull(slot)
            // A slot's face is swapped only if checkSingleFace passes with that slot's avatar
            // frame and points; otherwise the face is left as it is. Slot -1 uses whatever source
            // the handle already has. Switching sources per face on one shared handle is why the
            // multi-face make runs a single worker.
            if (slot >= 0 && (source == null || !FaceSwapErrorHandler.checkSingleFace(handle, source.first, emptyArray(), source.second))) continue
            val frame = FrameInfo().also { it.pCache = bgr; it.format = 1; it.width = task.w; it.height = task.h; it.stride = task.w * 3 }
            // A throwing or null result keeps the buffer as it was, so one failed face does not
            // lose the others.
            bgr = runCatching { NativeLib.INSTANCE.DLFaceSwapFromBuffer(handle, frame, pts) }.getOrNull()?.pCache ?: bgr
        }
        return bgrToI420(bgr, task.w, task.h)
    }

    /**
     * Decodes [videoUri], keeps [frameRate] frames a second, swaps the engine's source face onto
     * each (in [workers] workers), shows them on the attached renderer and encodes them (H.264, at
     * most [VideoEncodeLimits]) with the source's audio into [outputPath]; the path, or null.
     * Frames stay as decoded; the track's rotation goes to the output as its orientation hint.
     */
    suspend fun runStreamingSwap(videoUri: Uri, outputPath: String): String? = withContext(Dispatchers.Default) {
        // Without an engine there is nothing to swap with, so the run ends with null before
        // touching the video.
        val handle = App.globalViewModel.engine ?: return@withContext null
        // The source as a file: MediaExtractor reads it, and the muxer takes its audio from it.
        val source = File(App.app.cacheDir, "stream_source.mp4")
        // A fixed name in the cache dir, overwritten on each run and deleted at the end.
        App.app.contentResolver.openInputStream(videoUri)?.use { input -> source.outputStream().use { input.copyTo(it) } }
            ?: return@withContext null
        val extractor = MediaExtractor().apply { setDataSource(source.path) }
        // Only the first video track is decoded.
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        } ?: return@withContext null
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        // Zero when unknown, which stops the progress updates in the loop below.
        val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
        val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) format.getInteger(MediaFormat.KEY_ROTATION) else 0
        val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        // Asks for flexible YUV 4:2:0 output so each decoded buffer can be read as an Image.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
        decoder.configure(format, null, null, 0)
        decoder.start()
        // The encoder writes video only here; audio is added after encoding.
        val videoOnly = File("$outputPath.video.mp4")
        val encoder = FrameEncoder(videoOnly.path, frameRate, rotation)
        try {
            // Returns only after the decoder, every worker and the result loop end; a failure in
            // any of them cancels the others, and the finally still frees the codecs.
            coroutineScope {
                // Example: minBufferSeconds 1.0, maxBufferSeconds 3.0 and 15 fps give 15 task
                // slots and 30 result slots. A full task channel makes the decoder wait, and a
                // full result channel makes the workers wait.
                val tasks = Channel<SwapTask>((minBufferSeconds * frameRate).toInt().coerceAtLeast(workers))
                val results = Channel<SwapResult>(((maxBufferSeconds - minBufferSeconds) * frameRate).toInt().coerceAtLeast(workers))
                val running = List(workers) { launchWorker(tasks, results, handle) }
                // Closing results once every worker is done is what ends the for loop below.
                launch { running.joinAll(); results.close() }
                launch {
                    var seq = 0L
                    var nextUs = 0L
                    decodeFrames(extractor, decoder) { i420, w, h, ptsUs ->
                        if (ptsUs < nextUs) return@decodeFrames
                        nextUs = ptsUs + 1_000_000L / frameRate
                        val bitmap = i420ToBitmap(i420, w, h)
                        // Single-face frames get landmarks; multi-face frames get per-slot points
                        // instead, and their landmarks stay empty.
                        val landmarks = if (slots.isEmpty()) FaceDetectorManager.detectLandmarksTryingOrientations(bitmap) else emptyArray()
                        val slotLandmarks = if (slots.isEmpty()) null else matchSlots(MultiFaceDetector.detectFaces(bitmap), rotation)
                        // seq counts kept frames only, so it runs 0, 1, 2 without gaps, which the
                        // reorder loop relies on; send suspends while the task channel is full.
                        tasks.send(SwapTask(seq++, i420, w, h, landmarks, false, null, ptsUs, ptsUs, slotLandmarks))
                    }
                    // Lets the workers' loops end once the remaining tasks are taken.
                    tasks.close()
                }
                // Results come back in any order; they are encoded in frame order.
                val pending = TreeMap<Long, SwapResult>()
                var next = 0L
                for (result in results) {
                    pending[result.seq] = result
                    // Emits every result from next on that has already arrived. Example: results
                    // arriving as 1, 0, 2 leave 1 waiting; 0 then releases 0 and 1, and 2 goes out
                    // at once.
                    while (pending.containsKey(next)) {
                        val r = pending.remove(next++)!!
                        // The first frame in order becomes the cover, turned upright by the
                        // track's rotation because frames are kept as decoded.
                        if (coverFrame.value == null) coverFrame.value = i420ToBitmap(r.outI420, r.w, r.h).let {
                            Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
                        }
                        renderer?.submitFrame(r.outI420, r.w, r.h)
                        // Encoded at the source timestamp, so the output keeps the source's timing
                        // despite the dropped frames.
                        encoder.encode(r.outI420, r.w, r.h, r.ptsUs)
                        // Maps the frame's position in the source to 0.12–0.92; 5 s into a 10 s
                        // video gives 0.52.
                        if (durationUs > 0) setProgress(0.12f + 0.8f * (r.ptsUs.toFloat() / durationUs).coerceIn(0f, 1f))
                    }
                }
            }
            // No encoded frame means no file, so the run ends with null; the finally below still
            // runs.
            if (!encoder.finish()) return@withContext null
        } finally {
            decoder.release()
            extractor.release()
            encoder.release()
        }
        // The copied source is opened again to look for an audio track.
        val hasAudio = MediaExtractor().run {
            setDataSource(source.path)
            val found = (0 until trackCount).any { getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
            release()
            found
        }
        // Without audio, or when muxing fails, the video-only file becomes the output.
        if (!(hasAudio && MediaMuxerUtils.muxVideoAndAudio(videoOnly.path, source.path, outputPath))) {
            videoOnly.copyTo(File(outputPath), overwrite = true)
        }
        // Both temporary files are removed; only outputPath remains.
        videoOnly.delete()
        source.delete()
        outputPath
    }

    /** Feeds [extractor]'s samples to [decoder] and hands every decoded frame as I420 to [onFrame]. */
    private suspend fun decodeFrames(extractor: MediaExtractor, decoder: MediaCodec, onFrame: suspend (ByteArray, Int, Int, Long) -> Unit) {
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        while (true) {
            if (!inputDone) {
                // Waits up to 10 ms for an input buffer; if none is free the loop goes on to
                // collect output, so input and output advance in turns.
                val index = decoder.dequeueInputBuffer(10_000)
                if (index >= 0) {
                    val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                    // A negative size means the extractor has no samples left; an empty buffer
                    // with the end-of-stream flag passes that on to the decoder.
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val out = decoder.dequeueOutputBuffer(info, 10_000)
            // A negative index (no buffer yet, or a format change) just retries.
            if (out < 0) continue
            if (info.size > 0) {
                // Buffers without data, such as an empty end-of-stream buffer, are released
                // without calling onFrame.
                decoder.getOutputImage(out)?.use { image ->
                    val (i420, w, h) = AsyncFrameExtractor.imageToYuv(image)
                    // onFrame may suspend, as it does while the task channel is full; no input is
                    // fed meanwhile, so decoding follows the workers' pace.
                    onFrame(i420, w, h, info.presentationTimeUs)
                }
            }
            // The image is closed by use before its buffer goes back to the decoder.
            decoder.releaseOutputBuffer(out, false)
            // Returns only after the decoder passes the end-of-stream flag out, so every frame has
            // been handed over.
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
        }
    }

    /** H.264 encoder into an MP4 (video only, shown turned by [rotation] degrees), created at the first frame's size. */
    private class FrameEncoder(private val path: String, private val frameRate: Int, private val rotation: Int) {
        /**
         * Null until the first frame; start creates it together with the muxer.
         */
        private var codec: MediaCodec? = null
        private var muxer: MediaMuxer? = null
        /**
         * Muxer track, -1 until the encoder reports its output format.
         */
        private var track = -1
        private val info = MediaCodec.BufferInfo()

        fun encode(i420: ByteArray, w: Int, h: Int, ptsUs: Long) {
            // The first frame's size fixes the encoder's size.
            val codec = codec ?: start(w, h)
            // Waits without limit for a free input buffer.
            val index = codec.dequeueInputBuffer(-1)
            codec.getInputImage(index)!!.let { writeI420(it, i420, w, h) }
            // An I420 frame is w*h*3/2 bytes; 1280x720 gives 1_382_400.
            codec.queueInputBuffer(index, 0, w * h * 3 / 2, ptsUs, 0)
            // Collects whatever output is ready without waiting, which keeps input buffers coming
            // free.
            drain(false)
        }

        /** Ends the stream and closes the file; false if no frame was encoded. */
        fun finish(): Boolean {
            // Nothing to finish when no frame ever arrived; the caller then drops the run.
            val codec = codec ?: return false
            val index = codec.dequeueInputBuffer(-1)
            // An empty buffer with the end-of-stream flag; drain then waits until the encoder
            // passes it out.
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(true)
            codec.release()
            muxer?.run { stop(); release() }
            return true
        }

        /** Frees the codec and closes the file as far as it got; after [finish] there is nothing left to free. */
        fun release() {
            codec?.release()
            // stop may fail here, as the muxer may never have started or may already be stopped;
            // release runs either way.
            muxer?.run { runCatching { stop() }; release() }
        }

        private fun start(w: Int, h: Int): MediaCodec {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                // A quarter bit per pixel per frame, capped by VideoEncodeLimits.maxBitrate:
                // 720x1280 at 15 fps gives 3_456_000.
                setInteger(MediaFormat.KEY_BIT_RATE, minOf(VideoEncodeLimits.maxBitrate, w.toLong() * h * frameRate / 4).toInt())
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                // A key frame every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            // The orientation hint has to be set before the muxer starts, which happens in drain.
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).apply { setOrientationHint(rotation) }
            return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).also {
                it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                it.start()
                codec = it
            }
        }

        private fun drain(untilEnd: Boolean) {
            val codec = codec!!
            while (true) {
                // While finishing it waits up to 10 ms per poll; otherwise it takes only output
                // that is ready now.
                val index = codec.dequeueOutputBuffer(info, if (untilEnd) 10_000 else 0)
                when {
                    // The encoder reports its format before the first data; only then can the
                    // track be added and the muxer started.
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> { track = muxer!!.addTrack(codec.outputFormat); muxer!!.start() }
                    index >= 0 -> {
                        // Codec config data is skipped because it reaches the muxer inside the
                        // output format; samples that come before the track exists are dropped.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0 && track >= 0) {
                            muxer!!.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                        }
                        codec.releaseOutputBuffer(index, false)
                        // The end-of-stream buffer ends the drain after finish.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                    // Outside finish, no ready output ends the drain; while finishing, the loop
                    // polls again until end of stream.
                    !untilEnd -> return
                }
            }
        }
    }

    /**
     * Eight thumbnails at evenly spaced times, each taken at the nearest sync frame; failures are
     * logged and leave both flows as they were.
     */
    suspend fun extractVideoThumbnails(videoUri: Uri) = withContext(Dispatchers.IO) {
        MediaMetadataRetrieverUtils.use { retriever ->
            try {
                retriever.setDataSource(App.app, videoUri)
                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                val frames = mutableListOf<Bitmap>()
                val numFrames = 8
                for (i in 0 until numFrames) {
                    // A 10 s video is sampled at 0, 1.25 s, up to 8.75 s, never at the very end; a
                    // missing duration puts every sample at time 0.
                    val timeUs = (durationMs * 1000 * i) / numFrames
                    val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    // Frames the retriever cannot produce are left out, so the list can hold fewer
                    // than eight.
                    if (bitmap != null) frames.add(bitmap)
                }
                bitmapsState.value = frames
                if (frames.isNotEmpty()) {
                    setProcessorsFlow.value = frames.toList()
                }
            } catch (e: Exception) {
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
        // Runs until the task channel is closed and empty; every worker shares the same handle,
        // and send waits while the result channel is full.
        for (t in tasksCh) {
            val outI420 = swap(handle, t)
            // seq travels with the frame so the reorder loop can put results back in order.
            resultsCh.send(SwapResult(t.seq, outI420, t.w, t.h, t.presUs, t.ptsUs))
        }
    }

    /**
     * A slot paired with a face index and their squared centre distance.
     */
    data class Candidate(val slot: Int, val face: Int, val dist: Float)
    /**
     * Orders candidates nearest first; sortedWith is stable, so equal distances keep slot order,
     * then face order.
     */
    private class DistanceComparator : Comparator<Candidate> {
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

/** Writes I420 into an encoder's YUV_420_888 input [image]. */
private fun writeI420(image: Image, i420: ByteArray, w: Int, h: Int) {
    /**
     * Read position in the packed I420 input: all of Y, then U, then V.
     */
    var o = 0
    /**
     * Planes are taken as Y, U, V in that order, with chroma planes half size each way; 4x2 gives
     * 8 Y bytes and 2 each of U and V, 12 in all.
     */
    image.planes.forEachIndexed { p, plane ->
        val pw = if (p == 0) w else w / 2
        val ph = if (p == 0) h else h / 2
        val buf = plane.buffer
        // Absolute puts at each plane's row and pixel strides fill planar and interleaved chroma
        // layouts byte by byte, without moving the buffer's position.
        for (y in 0 until ph) for (x in 0 until pw) buf.put(y * plane.rowStride + x * plane.pixelStride, i420[o++])
    }
}

/** Packed BGR to I420 (BT.601 limited range, the inverse of [YuvConverter.yuv420ToBgr]). */
internal fun bgrToI420(bgr: ByteArray, w: Int, h: Int): ByteArray {
    // A Y plane of w*h bytes, then U and V planes of (w/2)*(h/2) each.
    val out = ByteArray(w * h * 3 / 2)
    val uBase = w * h
    val vBase = uBase + (w / 2) * (h / 2)
    for (y in 0 until h) for (x in 0 until w) {
        val i = (y * w + x) * 3
        val b = bgr[i].toInt() and 0xFF
        val g = bgr[i + 1].toInt() and 0xFF
        val r = bgr[i + 2].toInt() and 0xFF
        // Integer BT.601 in which the +128 rounds before the shift: white gives (56_228 shr 8) +
        // 16 = 235, black gives 16.
        out[y * w + x] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).coerceIn(0, 255).toByte()
        // Chroma comes from the top-left pixel of each 2x2 block, not from an average.
        if (y % 2 == 0 && x % 2 == 0) {
            val c = (y / 2) * (w / 2) + x / 2
            // Grey gives 128 for both; pure blue gives U = (28_688 shr 8) + 128 = 240.
            out[uBase + c] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
            out[vBase + c] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
        }
    }
    return out
}

/**
 * I420 to packed BGR to Bitmap, used for face detection and the cover; each call allocates a w*h*3
 * buffer.
 */
private fun i420ToBitmap(i420: ByteArray, w: Int, h: Int): Bitmap =
    MultiFaceSwapProcessor.bgrToBitmap(ByteArray(w * h * 3).also { YuvConverter.yuv420ToBgr(i420, w, h, it) }, w, h)

/**
 * One swapped frame back from a worker; outI420 can be the task's own array when nothing was
 * swapped.
 */
data class SwapResult(
    val seq: Long,
    val outI420: ByteArray,
    val w: Int,
    val h: Int,
    val presUs: Long,
    val ptsUs: Long
)
