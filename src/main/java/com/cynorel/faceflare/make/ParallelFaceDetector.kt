/*
 * Runs face-landmark detection over extracted video frames on a pool of coroutine workers and
 * hands each result to a shared result cache. parallelDetectFaces launches the workers on
 * Dispatchers.Default and waits for all of them. Each worker pulls frames from the shared
 * FrameCache until it reports no pending work. It runs detection on each frame and offers the
 * wrapped result to FaceDetectionCache. Once every worker has finished, startDetection is called
 * on the result cache. If the run fails, that cache is cleared instead.
 */
package com.cynorel.faceflare.make

import android.graphics.Bitmap
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.imagedetector.ImagePreprocessor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

object ParallelFaceDetector {


    /**
     * Several workers share frameCache and detectionCache concurrently. When no frame is available
     * and extraction is still running, the worker waits for a new-frame signal before trying
     * takeFrame again.
     */
    private suspend fun faceDetectionWorker(workerId: Int, frameCache: FrameCache, detectionCache: FaceDetectionCache
    ): Unit = withContext(Dispatchers.Default) {
        Timber.tag("ParallelFaceDetector")

        var processedCount = 0

        try {
            while (frameCache.hasPendingWork()) {
                // Throws CancellationException once the parent scope is cancelled, so a worker
                // stops between frames rather than after draining the cache.
                ensureActive()
                val cachedFrame = frameCache.takeFrame()

                if (cachedFrame != null) {
                    Timber.tag("ParallelFaceDetector")
                    cachedFrame.fetchIndex()
                    val detectionStartTime = System.currentTimeMillis()

                    try {
                        // A failure here is caught below, so one bad frame is skipped without
                        // stopping this worker.
                        val keypoints = performFaceDetection(cachedFrame.fetchBitmap(),cachedFrame.fetchIndex())

                        val detectionTime = System.currentTimeMillis() - detectionStartTime


                        val result = FaceDetectionResult(cachedFrame.fetchIndex(),cachedFrame.fetchBitmap(),keypoints ,detectionTime,cachedFrame.fetchExtractDuration(),cachedFrame.fetchProgress())

                        var retryCount = 0
                        var offerSuccess = false
                        val maxRetries = 5

                        // A rejected offer is retried after a 100 ms pause, for at most 5
                        // attempts. If all five are rejected, about 500 ms is spent and the result
                        // is dropped.
                        while (!offerSuccess && retryCount < maxRetries) {
                            ensureActive()
                            offerSuccess = detectionCache.offerResult(result)
                            if (!offerSuccess) {
                                retryCount++
                                Timber.tag("ParallelFaceDetector")
                                delay(100L) // Wait 100ms before retry
                            }
                        }

                        // Only frames whose result was accepted count as processed
                        if (offerSuccess) {
                            processedCount++
                        }
                        Timber.tag("ParallelFaceDetector")
                        cachedFrame.fetchIndex()

                    } catch (e: Exception) {
                        // A CancellationException thrown by ensureActive or delay in the retry
                        // loop also lands here. The ensureActive at the top of the outer loop then
                        // rethrows it.
                        Timber.tag("ParallelFaceDetector")
                        cachedFrame.fetchIndex()
                    }

                } else {
                    // After extraction ends, continue goes straight back to hasPendingWork, so the
                    // loop exits once the cache reports nothing left.
                    if (frameCache.isExtractionDone()) {
                        Timber.tag("ParallelFaceDetector")
                        continue
                    }
                    Timber.tag("ParallelFaceDetector")
                    // Wait up to one second for new frame signals
                    val waitResult = withTimeoutOrNull(1000L) {
                        frameCache.offerSignalsFlow.collectLatest {
                            Timber.tag("ParallelFaceDetector")
                        }
                    }
                    if (waitResult == null) {
                        Timber.tag("ParallelFaceDetector")
                    }
                }
            }
            Timber.tag("ParallelFaceDetector")
        } catch (e: CancellationException) {
            Timber.tag("ParallelFaceDetector")
            // Rethrown so the parent scope sees the cancellation and joinAll completes.
            throw e
        } catch (e: Exception) {
            Timber.tag("ParallelFaceDetector")
            throw e
        }
    }

    suspend fun parallelDetectFaces(
        frameCache: FrameCache,
        detectionCache: FaceDetectionCache,
        detectionPoolSize: Int = 3
    ): Unit = withContext(Dispatchers.Default) {
        val detectStartTime = System.currentTimeMillis()
        Timber.tag("ParallelFaceDetector")
        Timber.tag("ParallelFaceDetector")

        try {
            // Start multiple parallel face detection workers
            val detectionJobs = (1..detectionPoolSize).map { workerId ->
                launch {
                    faceDetectionWorker(
                        workerId = workerId,
                        frameCache = frameCache,
                        detectionCache = detectionCache
                    )
                }
            }

            // The workers are children of this withContext scope, so an exception in one cancels
            // the others and surfaces here.
            detectionJobs.joinAll()

            // Runs only after every worker has returned.
            detectionCache.startDetection()

            val detectEndTime = System.currentTimeMillis()
            Timber.tag("ParallelFaceDetector")
            Timber.tag("ParallelFaceDetector")

        } catch (e: Exception) {
            Timber.tag("ParallelFaceDetector")
            // CancellationException is an Exception, so cancellation clears the cache too.
            detectionCache.clear()
            throw e
        }
    }

    /**
     * The detector runs on the bitmap produced by ImagePreprocessor, and its float array is
     * returned unchanged.
     */
    private suspend fun performFaceDetection(bitmap: Bitmap,timestamp: Long): Array<Float> {
        return ImagePreprocessor.optimizedFaceDetection(bitmap) { optimalBitmap ->
            FaceDetectorManager.detectLandmarksSingle(optimalBitmap)
        }

    }

}
