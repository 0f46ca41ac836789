package com.cynorel.faceflare.make

import android.media.MediaMetadataRetriever
import java.io.File
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Advanced async frame extractor that uses coroutines
 */
object AdvancedAsyncFrameExtractor {

    /**
     * Extract frames asynchronously with parallel processing
     */
    suspend fun advancedExtractAndProcessFrames(
        videoPath: String,
        frameRate: Int,
        frameCache: FrameCache = FrameCache(3),
        detectionCache: FaceDetectionCache = FaceDetectionCache(5),
        detectionPoolSize: Int = 3,
        onFrameProcessed: suspend (FaceDetectionResult, File) -> Unit
    ) = withContext(Dispatchers.Default) {
        val retriever = MediaMetadataRetriever()

        try {
            retriever.setDataSource(videoPath)
            // The call throws if the duration is missing. The finally block still releases the
            // retriever.
            val timeInMilliSec = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()

            // coroutineScope waits for all three children, so the measured time runs until
            // processing has finished.
            val totalTime = measureTimeMillis {
                // Launch extraction and detection in parallel
                coroutineScope {
                    // Frame extraction job
                    val extractionJob = launch {
                        extractFrameAtTime(retriever, timeInMilliSec, frameRate, frameCache)
                    }

                    // Face detection job (starts immediately, doesn't wait for extraction)
                    val detectionJob = launch {
                        ParallelFaceDetector.parallelDetectFaces(frameCache, detectionCache, detectionPoolSize)                }

                    // Processing job for the detection results
                    val processingJob = launch {
                        processDetectionFrames(detectionCache, onFrameProcessed)
                    }
                    // Each done signal follows the join of the job that fills that cache, so no
                    // item is put after it. Processing can end only when get() returns null, which
                    // this sequence is meant to bring about.
                    extractionJob.join()
                    frameCache.startExtraction()
                    detectionJob.join()
                    detectionCache.startDetection()
                    processingJob.join()
                }
            }

            logPerformanceStats(totalTime, frameRate, detectionPoolSize)
        } finally {
            retriever.release()
        }
    }

    /**
     * Extracts frames up to [extractDuration] at [frameRate] and puts them into [frameCache]
     */
    private suspend fun extractFrameAtTime(
        retriever: MediaMetadataRetriever,
        extractDuration: Long,
        frameRate: Int,
        frameCache: FrameCache
    ) = withContext(Dispatchers.Default) {
        // The same retriever supplies this value, so here it equals extractDuration.
        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()

        // Step is integer milliseconds and both ends are inclusive. At 4 fps the step is 250,
        // giving 0, 250, 500… up to extractDuration. frameRate must be between 1 and 1000, or the
        // division or a zero step throws.
        for ( timestamp in 0..extractDuration step (1000/frameRate).toLong()) {
            val cachedFrame = extractFrameProcessedAt(retriever, timestamp, extractDuration, durationMs, frameRate)

            frameCache.put(cachedFrame)
        }
    }

    /**
     * Extracts and processes a single frame from a video at a specified timestamp.
     *
     * @param retriever The [MediaMetadataRetriever] instance configured with the video source.
     * @param timestamp The exact time in the video (in milliseconds) from which to extract the frame.
     * @param extractDuration The length of video, in milliseconds, that is extracted.
     * @param totalDuration The total duration of the video in milliseconds.
     * @param frameRate Used to calculate the index of the current frame.
     * @return A [CachedFrame] object containing the extracted frame.
     */
    private suspend fun extractFrameProcessedAt(
        retriever: MediaMetadataRetriever,
        timestamp: Long,
        extractDuration: Long,
        totalDuration: Long,
        frameRate: Int
    ) = withContext(Dispatchers.Default) {
        // The index divides by the step between frames. With frameRate 4 the divisor is 250, so
        // timestamp 5000 gives index 20.
        AsyncFrameExtractor.retrieveFrames(
            retriever = retriever,
            timeUs = timestamp * 1000,
            frameIndex = (timestamp / (1000 / frameRate)),
            timeInMilliSec = extractDuration,
            frameRate = frameRate
        )
    }

    /**
     * Takes detection results from the cache and hands each new frame with faces
     * to [onFrameProcessed]
     */
    private suspend fun processDetectionFrames(
        detectionCache: FaceDetectionCache,
        onFrameProcessed: suspend (FaceDetectionResult, File) -> Unit
    ) = withContext(Dispatchers.IO) {
        val processed = mutableSetOf<Int>()

        while (true) {
            // A null from the cache is the only exit from this loop.
            val detectionResult = detectionCache.get() ?: break
            if (detectionResult.isProcessed)
                continue

            // A repeated frameIndex is skipped instead of going to the callback, so each
            // index reaches onFrameProcessed at most once.
            if (processed.contains(detectionResult.frameIndex.toInt())){
                continue
            }

            // The index is recorded before the face check, so a frame with no faces still counts
            // as handled.
            processed.add(detectionResult.frameIndex.toInt())
            if (detectionResult.facePoints.isEmpty())
                continue

            if (detectionResult.bitmap != null) {
                onFrameProcessed(detectionResult, File(""))
            }
        }
    }

    /**
     * Log performance statistics
     */
    private fun logPerformanceStats(totalTime: Long, frameRate: Int, detectorCount: Int) {
        Timber.tag("AdvancedPerformance").v("========================================")
        Timber.tag("AdvancedPerformance").v("=== Advanced Frame Processing Performance ===")
        Timber.tag("AdvancedPerformance").v("========================================")
        Timber.tag("AdvancedPerformance").v("Total time: ${totalTime}ms")
        Timber.tag("AdvancedPerformance").v("Frame rate: $frameRate fps")
        Timber.tag("AdvancedPerformance").v("Detector pool size: $detectorCount")
        Timber.tag("AdvancedPerformance").v("Throughput: ${frameRate * 1000f / totalTime} fps")
        Timber.tag("AdvancedPerformance").v("----------------------------------------")
        Timber.tag("AdvancedPerformance").v("Average time per frame: ${if (frameRate > 0) totalTime / frameRate else 0}ms")
        val sequentialTime = frameRate * 500L
        val estimatedTime = frameRate * 371L
        Timber.tag("AdvancedPerformance").v("Sequential time would be: ~${sequentialTime}ms")
        Timber.tag("AdvancedPerformance").v("Estimated time would be: ~${estimatedTime}ms")
        // If sequentialTime is 2000 and totalTime is 1500, this prints 25.0. It goes negative when
        // the run is slower.
        Timber.tag("AdvancedPerformance").v("Speedup vs sequential: ${String.format("%.1f", (sequentialTime - totalTime).toFloat() / sequentialTime * 100f)}%")
        Timber.tag("AdvancedPerformance").v("Speedup vs estimate: ${String.format("%.1f", (estimatedTime - totalTime).toFloat() / estimatedTime * 100f)}%")
        Timber.tag("AdvancedPerformance").v("Detector utilization: ${String.format("%.1f", detectorCount * 100.0 / 3)}%")
        Timber.tag("AdvancedPerformance").v("----------------------------------------")
        Timber.tag("AdvancedPerformance").v("End of performance report")
        Timber.tag("AdvancedPerformance").v("========================================")
        Timber.tag("AdvancedPerformance").v("========================================")
    }
}
