package com.cynorel.faceflare.imagedetector

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.util.Objects
import kotlin.coroutines.Continuation

object FaceDetectorManager {

    data class OrientationHit(
        val faces: List<Face>,
        val bitmap: Bitmap,
        val roll: Float
    )

    class FaceLandmarkCallback(private val continuation: Continuation<List<Array<Float>>>, private val rotation: Int) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            continuation.resumeWith(Result.success(topFaceLandmarksOf(rotation, faces)))
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    class DetectFailureListener(private val continuation: Continuation<List<Array<Float>>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            continuation.resumeWith(Result.success(emptyList()))
        }
    }

    // On an empty result, runs a second detector unless one already ran within TIMEOUT_MS.
    class FaceDetectRetryCallback(private val continuation: Continuation<List<Array<Float>>>, private val image: InputImage, private val rotation: Int) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isNotEmpty()) {
                continuation.resumeWith(Result.success(topFaceLandmarksOf(rotation, faces)))
            } else {
                val nowMs = System.currentTimeMillis()
                // lastRetryAt is shared with ThrottledFaceCallback, so a retry from either class
                // suppresses retries from both until TIMEOUT_MS has passed. If exactly TIMEOUT_MS
                // has elapsed, a retry is allowed.
                val withinWindow = nowMs - lastRetryAt < TIMEOUT_MS
                if (withinWindow) {
                    continuation.resumeWith(Result.success(emptyList()))
                } else {
                    // The timestamp is set before the retry starts, so another empty result
                    // arriving meanwhile falls inside the window instead of starting a second
                    // retry.
                    lastRetryAt = nowMs
                    val retryDetector = FaceDetection.getClient(
                        FaceDetectorOptions.Builder()
                            .h(2)
                            .f(2)
                            .setMinFaceSize(0.05f)
                            .build()
                    )
                    // Retry results skip the throttle check. A retry failure resolves to an empty
                    // list rather than an error.
                    retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(FaceLandmarkCallback(continuation, rotation))).addOnFailureListener(DetectFailureListener(continuation))
                }
            }
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    /**
     * Errors from the first detector pass propagate to the caller as failures. Only retry errors
     * are turned into empty results.
     */
    class LandmarkErrorListener(private val continuation: Continuation<List<Array<Float>>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("Performance")
            continuation.resumeWith(Result.failure(e))
        }
    }

    // On an empty result, always runs a second detector on the same image.
    class PrimaryFaceCallback(private val startedAt: Long, private val image: InputImage, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            System.currentTimeMillis()
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                val retryDetector = FaceDetection.getClient(
                    FaceDetectorOptions.Builder()
                        .h(2)
                        .f(2)
                        .setMinFaceSize(0.05f)
                        .build()
                )
                retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(PrimaryFaceRetryCallback(startedAt, continuation))).addOnFailureListener(PrimaryFaceRetryFailureListener(continuation))
                // The return stops the continuation from also being resumed below, since the retry
                // callbacks now own it.
                return
            }
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    class PrimaryFaceRetryCallback(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                System.currentTimeMillis()
                // An empty array, not null, means no face was found even after the retry.
                continuation.resumeWith(Result.success(emptyArray<Float>()))
                return
            }
            Timber.tag("FaceDetect")
            faces.size
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    /**
     * A failed retry yields the same empty array as a retry that found no faces, so callers cannot
     * tell the two apart.
     */
    class PrimaryFaceRetryFailureListener(private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }
    }

    class PrimaryFaceErrorListener(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            System.currentTimeMillis()
            Timber.tag("Performance")
            continuation.resumeWith(Result.failure(e))
        }
    }

    // On an empty result, runs a second detector unless one already ran within TIMEOUT_MS.
    class ThrottledFaceCallback(private val continuation: Continuation<Array<Float>>, private val image: InputImage, private val startedAt: Long) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isNotEmpty()) {
                continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
                return
            }
            val nowMs = System.currentTimeMillis()
            // This uses the same window as FaceDetectRetryCallback, with >= here matching < there.
            if (nowMs - lastRetryAt >= TIMEOUT_MS) {
                // The timestamp is recorded before processing, so overlapping empty results do not
                // each start a retry.
                lastRetryAt = nowMs
                val retryDetector = FaceDetection.getClient(
                    FaceDetectorOptions.Builder()
                        .h(2)
                        .f(2)
                        .setMinFaceSize(0.05f)
                        .build()
                )
                retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(ThrottledFaceRetryCallback(startedAt, continuation))).addOnFailureListener(ThrottledFaceRetryFailureListener(continuation))
                return
            }
            Timber.tag("FaceDetect")
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    class ThrottledFaceRetryCallback(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                System.currentTimeMillis()
                continuation.resumeWith(Result.success(emptyArray<Float>()))
                return
            }
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(p1: List<Face>) {
            handleFaces(p1)
        }
    }

    class ThrottledFaceRetryFailureListener(private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }
    }

    class ThrottledFaceErrorListener(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("Performance")
            System.currentTimeMillis()
            continuation.resumeWith(Result.failure(e))
        }
    }

    // Adapts a Kotlin function to the Tasks success callback.
    class FunctionSuccessListener<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
        override fun onSuccess(result: T) {
            function(result)
        }
    }

    /**
     * Its shape matches the block taken by withContext or async. The scope argument is ignored.
     */
    class OrientedBitmapLoader(private val context: Context, private val uri: Uri) : suspend (CoroutineScope) -> Bitmap {
        override suspend fun invoke(scope: CoroutineScope): Bitmap {
            return decodeOrientedBitmap(context, uri)
        }
    }
}
