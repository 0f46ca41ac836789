// STAND-IN for com.google.mlkit.vision.face.Face (com.google.mlkit:face-detection, not served; its
// detector is Android-native). Only the members the app calls; made by FaceDetector.kt from OpenCV's
// Haar cascades. "Left" is the subject's left, as in ML Kit.
package com.google.mlkit.vision.face

import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    /** Roll in degrees: the angle of the line between the eyes (0 when the eyes were not found). */
    val headEulerAngleZ: Float,
    val allLandmarks: List<FaceLandmark>,
) {
    fun getLandmark(landmarkType: Int): FaceLandmark? = allLandmarks.firstOrNull { it.landmarkType == landmarkType }
}
