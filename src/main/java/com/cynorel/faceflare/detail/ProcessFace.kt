/*
 * Crops one detected face out of its source bitmap, saves the crop as a JPEG and builds a
 * DetectedFace record that points to the saved file and to the source image.
 */
package com.cynorel.faceflare.detail

import android.graphics.Bitmap
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.utils.FileUtils
import java.io.File
import java.util.UUID

suspend fun processFace(
    face: MultiFaceDetector.FaceOnSource,
    originalBitmap: Bitmap,
    index: Int,
    originalUri: Uri
): DetectedFace {
    val crop = MultiFaceDetector.cropRegion(
        face, originalBitmap.width, originalBitmap.height
    )

    val croppedBitmap = try {
        Bitmap.createBitmap(
            originalBitmap,
            crop.left, crop.top,
            crop.width(), crop.height()
        )
    } catch (e: Exception) {
        // If the crop rectangle lies outside the bitmap, createBitmap throws and the whole source
        // image is saved instead, while the bounding box below still records the crop rectangle.
        originalBitmap
    }

    val facePath = MultiFaceDetector.saveFaceJpeg(croppedBitmap, index)

    // A random UUID gives a new id on every call, so processing the same face twice gives
    // different ids; the image path falls back to the URI string when no display name is found.
    return DetectedFace(
        faceId = UUID.randomUUID().toString(),
        facePoints = face.points,
        croppedFacePath = facePath,
        croppedFaceUri = Uri.fromFile(File(facePath)),
        boundingBox = DetectedFace.FaceBoundingBox(
            crop.left.toFloat(),
            crop.top.toFloat(),
            crop.right.toFloat(),
            crop.bottom.toFloat()
        ),
        originalImagePath = FileUtils.displayName(App.app, originalUri)
            ?: originalUri.toString(),
        originalImageUri = originalUri,
        sourceWidth = originalBitmap.width,
        sourceHeight = originalBitmap.height
    )
}
