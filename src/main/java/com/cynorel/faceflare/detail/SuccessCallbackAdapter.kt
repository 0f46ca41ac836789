/*
 * Resumes a suspended face detection with the faces that were found, so the continuation can act
 * as the plain function callback that ListResultDelivery expects.
 */
package com.cynorel.faceflare.detail

import com.google.mlkit.vision.face.Face
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SuccessCallbackAdapter(
    private val continuation: Continuation<List<Face>>
) : Function1<List<Face>, Unit> {
    override fun invoke(detectedFaces: List<Face>) {
        continuation.resume(detectedFaces)
    }
}
