/*
 * Forwards each detection-cache signal to FaceSwapCompletionLambda, cancelling any still-running
 * call when a newer signal arrives.
 */
package com.cynorel.faceflare.make

import kotlinx.coroutines.flow.collectLatest

private suspend fun FaceSwapDetectionLambda(detectionCache: FaceDetectionCache) {
    detectionCache.offerSignalsFlow.collectLatest { signal ->
        FaceSwapCompletionLambda(signal)
    }
}
