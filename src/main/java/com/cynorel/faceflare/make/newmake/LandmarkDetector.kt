/*
 * Suspend adapter that hands single-image landmark detection to FaceDetectorManager and returns
 * its result.
 */
package com.cynorel.faceflare.make.newmake

import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.google.mlkit.vision.common.InputImage

internal class LandmarkDetector {
    suspend fun detect(image: InputImage): Array<Float> {
        return FaceDetectorManager.detectLandmarksSingle(image)
    }
}
