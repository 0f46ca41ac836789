// STAND-IN for com.google.mlkit.vision.face.FaceLandmark (com.google.mlkit:face-detection, not served; its
// detector is Android-native). Only the members the app calls. Positions come from FaceDetector's
// OpenCV Haar-cascade pass; see FaceDetector.kt for which are measured and which are estimated.
package com.google.mlkit.vision.face

import android.graphics.PointF

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val MOUTH_BOTTOM = 0
        const val LEFT_EYE = 4
        const val MOUTH_LEFT = 5
        const val NOSE_BASE = 6
        const val RIGHT_EYE = 10
        const val MOUTH_RIGHT = 11
    }
}
