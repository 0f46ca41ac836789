/*
 * Publishes a swapped frame as the latest preview by setting the view model's flow value.
 */
package com.cynorel.faceflare.make.newmake

import android.graphics.Bitmap

internal class PreviewUpdater(
    private val vm: NewMakeActivityViewModel,
    private val swappedBitmap: Bitmap
) {
    suspend operator fun invoke() {
        vm.previewBitmapFlow.value = swappedBitmap
    }
}
