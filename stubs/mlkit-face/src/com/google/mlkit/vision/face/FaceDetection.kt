// STAND-IN for com.google.mlkit.vision.face.FaceDetection (com.google.mlkit:face-detection, not served):
// hands out the OpenCV-backed stand-in FaceDetector.
package com.google.mlkit.vision.face

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)

    @JvmStatic
    fun getClient(): FaceDetector = FaceDetector(FaceDetectorOptions.Builder().build())
}
