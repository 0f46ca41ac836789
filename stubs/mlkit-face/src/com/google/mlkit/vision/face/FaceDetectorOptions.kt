// STAND-IN for com.google.mlkit.vision.face.FaceDetectorOptions (com.google.mlkit:face-detection, not
// served). Only the members the app calls. FaceDetector.kt reads them for its OpenCV cascade pass.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(
    val landmarkMode: Int,
    val performanceMode: Int,
    /** Smallest face to find, as a proportion of the image width (ML Kit's default 0.1). */
    val minFaceSize: Float,
) {
    class Builder {
        private var landmarkMode = LANDMARK_MODE_NONE
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var minFaceSize = 0.1f
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun build() = FaceDetectorOptions(landmarkMode, performanceMode, minFaceSize)
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}
