/*
 * Holds one face found in a source image: its id, the cropped face file, landmark points, bounding
 * box, the source image location and size, and an optional embedding and clothing histogram. It is
 * Serializable, and so is the nested box type, so a whole face can be written out as one object.
 */
package com.cynorel.faceflare.detail.model

import android.net.Uri
import java.io.Serializable

data class DetectedFace(
    val faceId: String,
    val croppedFacePath: String,
    val croppedFaceUri: Uri? = null,
    val facePoints: Array<Float>,
    val boundingBox: FaceBoundingBox,
    val originalImagePath: String,
    val originalImageUri: Uri,
    val sourceWidth: Int = 0,
    val sourceHeight: Int = 0,
    val embedding: FloatArray? = null,
    val clothingHist: FloatArray? = null,
) : Serializable {

    // Equality and hash only use id, cropped path, points, box and original path.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DetectedFace

        if (faceId != other.faceId) return false
        if (croppedFacePath != other.croppedFacePath) return false
        // Arrays compare by identity under plain equals, so contentEquals is needed for two faces
        // with the same point values to be equal.
        if (!facePoints.contentEquals(other.facePoints)) return false
        if (boundingBox != other.boundingBox) return false
        if (originalImagePath != other.originalImagePath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = faceId.hashCode()
        result = 31 * result + croppedFacePath.hashCode()
        // contentHashCode matches the contentEquals check, so equal faces give equal hashes in
        // sets and map keys.
        result = 31 * result + facePoints.contentHashCode()
        result = 31 * result + boundingBox.hashCode()
        result = 31 * result + originalImagePath.hashCode()
        return result
    }

    data class FaceBoundingBox(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
    ) : Serializable {
        /**
         * For a box with left 10 and right 50, centerX is 30 and width is 40; nothing is clamped,
         * so right < left gives a negative width.
         */
        val centerX: Float get() = (left + right) / 2f
        val centerY: Float get() = (top + bottom) / 2f
        val width: Float get() = right - left
        val height: Float get() = bottom - top
    }
}
