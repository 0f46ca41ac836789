/*
 * Samples frames across a video, detects the faces in each frame and attaches an embedding and a
 * colour histogram read from that frame's pixels. It then lets the multi-face selector pick among
 * all candidates and returns the picks ordered left to right by bounding-box centre. The retriever
 * is opened first and released on every path.
 */
package com.cynorel.faceflare.detail

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.imagedetector.FaceEmbedder

suspend fun detectAllFacesFromVideo(
    context: Context,
    videoUri: Uri
): List<DetectedFace> {
    val retriever = MediaMetadataRetriever()

    return try {
        retriever.setDataSource(context, videoUri)
        FaceEmbedder.loadModel(context)
        // Duration metadata is in milliseconds but frame times are in microseconds, so 2500 ms
        // becomes 2,500,000 µs; missing or non-numeric metadata gives 0.
        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull()
            ?.times(1000L) ?: 0L // convert to microseconds

        val frameTimes = MultiFaceDetector.sampleTimes(durationMs)

        val allCandidates = mutableListOf<MultiFaceDetector.FaceCandidate>()

        for (i in frameTimes.indices) {
            val timeUs = frameTimes[i]
            // The frame comes from the nearest sync frame, so it may differ slightly from the
            // requested time; a null frame is skipped and its index goes unused.
            val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: continue

            val pixelSource = FaceEmbedder.BitmapPixelSource(bitmap)

            val facesInFrame = MultiFaceDetector.detectFromBitmap(context, bitmap, videoUri)
            val facesWithEmbeddings = facesInFrame.map { face ->
                val embedding = FaceEmbedder.embed(pixelSource, face.facePoints)
                val histogram = FaceEmbedder.colorHistogram(pixelSource, face.facePoints)
                face.copy(embedding = embedding, clothingHist = histogram)
            }

            // Recycled only after the embedding and histogram passes have read it through the
            // pixel source.
            bitmap.recycle()

            // The frame index is stored with each candidate.
            facesWithEmbeddings.forEach { face ->
                allCandidates.add(
                    MultiFaceDetector.FaceCandidate(face, i, MultiFaceDetector.faceScore(face))
                )
            }
        }

        val selected = MultiFaceDetector.selectBestFaces(allCandidates)

        selected.sortedBy { it.boundingBox.centerX }
    } catch (e: Exception) {
        // Any exception from opening the source, loading the model or handling a frame ends the
        // scan with no faces and discards the candidates gathered so far.
        emptyList()
    } finally {
        // Release still runs after a failure, and its own errors are swallowed so they cannot
        // replace the result.
        runCatching { retriever.release() }
    }
}
