package com.cynorel.faceflare.detail

import com.google.mlkit.vision.face.Face as MlFace
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the faces. A second call would throw.
 */
class SuccessCallbackAdapter(
    private val continuation: Continuation<List<MlFace>>
) : Function1<List<MlFace>, Unit> {
    override fun invoke(detectedFaces: List<MlFace>) {
        continuation.resume(detectedFaces)
    }
}
