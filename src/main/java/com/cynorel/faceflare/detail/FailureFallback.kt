/*
 * Resumes a suspended face detection with an empty list when the task fails, so the caller gets no
 * faces instead of an exception.
 */
package com.cynorel.faceflare.detail

import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.face.Face
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FailureFallback(
    private val continuation: Continuation<List<Face>>
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        continuation.resume(emptyList())
    }
}
