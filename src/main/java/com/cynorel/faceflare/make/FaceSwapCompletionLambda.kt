/*
 * Called once for each signal forwarded by FaceSwapDetectionLambda.
 */
package com.cynorel.faceflare.make

import timber.log.Timber

internal suspend fun FaceSwapCompletionLambda(it: Unit) {
    Timber.tag("AdvancedAsyncFrameExtractor")

}
