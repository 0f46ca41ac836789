/*
 * Merges a video-only file and an audio-only file into one MP4 by copying compressed samples
 * without re-encoding. muxVideoAndAudio opens an extractor on each input and picks the first track
 * of the needed kind. It registers both formats with a MediaMuxer, starts it and copies the video
 * track in full. The last rebased video timestamp then becomes the cap for copying audio. Both
 * copy helpers shift timestamps so each track starts at 0, and every extractor and the muxer are
 * released at the end.
 */
package com.cynorel.faceflare.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import logging.AppLog
import java.nio.ByteBuffer

/**
 * 将纯视频文件与纯音频文件通过 MediaMuxer 合并为一个 MP4。
 */
object MediaMuxerUtils {
    /**
     * Each copy call allocates one buffer of this size and reuses it for every sample, since
     * readSampleData writes each sample at offset 0.
     */
    private const val BUFFER_CAPACITY = 1024 * 1024

    /**
     * 从 [extractor] 复制当前已选轨道的全部采样到 [muxer] 的 [muxerTrackIndex]。
     * PTS 以首个采样为基准并重映射为 0 起始，从而与输出轨道的时间基一致。
     * @return pair(第一个采样的原始 PTS（无采样时为 0）, 最后一个采样的重映射 PTS) —— 用于估算时长与对齐音频。
     */
    fun copyTrackAndGetDuration(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        muxerTrackIndex: Int,
    ): Pair<Long, Long> {
        val buffer = ByteBuffer.allocate(BUFFER_CAPACITY)
        val info = MediaCodec.BufferInfo()
        // Rewinds to the first sync sample at or before time 0, so copying starts from the
        // beginning even if the extractor was read before.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var firstPts: Long? = null
        var lastPresentationPts = 0L
        while (true) {
            info.offset = 0
            info.size = extractor.readSampleData(buffer, 0)
            // A negative size from readSampleData means the track has no more samples, so the loop
            // ends here.
            if (info.size < 0) break
            val rawPts = extractor.sampleTime
            if (firstPts == null) firstPts = rawPts
            //将 PTS 设置为微秒，第一帧从 0 开始
            info.presentationTimeUs = rawPts - firstPts
            info.flags = extractor.sampleFlags
            muxer.writeSampleData(muxerTrackIndex, buffer, info)
            // After the loop this holds the rebased time of the last written sample, or stays 0
            // when the track had no samples.
            lastPresentationPts = info.presentationTimeUs
            extractor.advance()
        }
        info.size = 0
        return Pair(firstPts ?: 0L, lastPresentationPts)
    }

    /**
     * 将上限为 [durationUs] 微秒的音频轨复制（写入 [muxer] 的 [muxerTrackIndex]）。
     * 遇到比 [durationUs] 更晚的采样时停止。
     */
    fun copyTrackLimited(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        muxerTrackIndex: Int,
        durationUs: Long,
    ) {
        val buffer = ByteBuffer.allocate(BUFFER_CAPACITY)
        val info = MediaCodec.BufferInfo()
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var firstPts: Long? = null
        while (true) {
            info.offset = 0
            info.size = extractor.readSampleData(buffer, 0)
            // Running out of audio before the limit is a normal end, and whatever was copied stays
            // in the output.
            if (info.size < 0) {
                info.size = 0
                return
            }
            val rawPts = extractor.sampleTime
            if (firstPts == null) firstPts = rawPts
            // The audio is rebased on its own first sample, so both tracks start at 0 no matter
            // what their source timestamps were.
            val newPts = rawPts - firstPts
            // For example, with durationUs 66000 and audio samples every 23220 µs, the samples at
            // 0, 23220 and 46440 are written and 69660 stops the copy; a sample exactly at the
            // limit is still written.
            if (newPts > durationUs) return
            info.presentationTimeUs = newPts
            info.flags = extractor.sampleFlags
            muxer.writeSampleData(muxerTrackIndex, buffer, info)
            extractor.advance()
        }
    }

    /**
     * 将 [videoPath]（纯视频）与 [audioPath]（纯音频）合并为单个 MP4 写入 [outputPath]。
     * 成功返回 true，失败返回 false；无论成败都会释放提取器与复用器。
     */
    fun muxVideoAndAudio(
        videoPath: String,
        audioPath: String,
        outputPath: String,
    ): Boolean {
        // These are declared outside the try so the finally block can release whatever was created
        // before a failure.
        var videoExtractor: MediaExtractor? = null
        var audioExtractor: MediaExtractor? = null
        var muxer: MediaMuxer? = null
        return try {
            val videoExt = MediaExtractor().apply { setDataSource(videoPath) }
            videoExtractor = videoExt
            val audioExt = MediaExtractor().apply { setDataSource(audioPath) }
            audioExtractor = audioExt

            val videoSrcIndex = findTrackIndex(videoExt, isVideo = true)
            // A missing track throws here, and the catch below turns that into a false return.
            if (videoSrcIndex < 0) throw IllegalStateException("no video track in $videoPath")
            // A track must be selected before the extractor returns its samples to readSampleData.
            videoExt.selectTrack(videoSrcIndex)
            val videoFormat = videoExt.getTrackFormat(videoSrcIndex)

            val audioSrcIndex = findTrackIndex(audioExt, isVideo = false)
            if (audioSrcIndex < 0) throw IllegalStateException("no audio track in $audioPath")
            audioExt.selectTrack(audioSrcIndex)
            val audioFormat = audioExt.getTrackFormat(audioSrcIndex)

            val m = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = m
            // The video's rotation (its orientation hint) is carried to the output.
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) m.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION))
            // Tracks must be added before start(), and the returned indexes are the ones the copy
            // helpers write to.
            val videoOutIndex = m.addTrack(videoFormat)
            val audioOutIndex = m.addTrack(audioFormat)
            m.start()

            // Video is copied first because its last rebased timestamp sets the audio limit. Its
            // first raw timestamp is not needed here.
            val (_, videoLastPtsUs) = copyTrackAndGetDuration(videoExt, m, videoOutIndex)
            // 将音频轨截断至视频轨时长
            copyTrackLimited(audioExt, m, audioOutIndex, videoLastPtsUs.coerceAtLeast(0L))

            true
        } catch (e: Exception) {
            // Any exception from opening, track lookup, muxer setup or copying ends up here and
            // makes the method return false.
            AppLog.e("[MediaMuxerUtils] mux failed: ${e.message}")
            false
        } finally {
            // Each release is wrapped on its own, so a failure in one still lets the later ones
            // run. The muxer is stopped before it is released.
            runCatching { videoExtractor?.release() }
            runCatching { audioExtractor?.release() }
            runCatching { muxer?.stop() }
            runCatching { muxer?.release() }
        }
    }

    /**
     * Returns the index of the first track whose MIME type begins with the prefix, or -1 if none
     * does. Tracks with no MIME entry are skipped.
     */
    fun findTrackIndex(extractor: MediaExtractor, isVideo: Boolean): Int {
        val prefix = if (isVideo) "video/" else "audio/"
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: continue
            if (mime.startsWith(prefix)) return i
        }
        return -1
    }
}
