/*
 * Passes the faces from a successful detection task to a supplied function, adapting a lambda to a
 * success listener.
 */
package com.cynorel.faceflare.detail

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.face.Face

class ListResultDelivery(
    private val function: (List<Face>) -> Unit
) : OnSuccessListener<List<Face>> {
    override fun onSuccess(result: List<Face>) {
        function(result)
    }
}
