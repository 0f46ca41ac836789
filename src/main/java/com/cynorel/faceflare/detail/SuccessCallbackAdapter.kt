package com.cynorel.faceflare.detail

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.face.Face as MlFace

/**
 * Passes each Play services task success result on to a plain Kotlin function.
 */
class ListResultDelivery(
    private val function: (List<MlFace>) -> Unit
) : OnSuccessListener<List<MlFace>> {
    override fun onSuccess(result: List<MlFace>) {
        function(result)
    }
}
