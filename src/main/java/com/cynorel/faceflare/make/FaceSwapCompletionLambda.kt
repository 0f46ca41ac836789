package com.cynorel.faceflare.make

import timber.log.Timber as AppLog

/**
 * Each offer signal only logs here, and the Unit argument is unused.
 */
internal suspend fun FaceSwapCompletionLambda(it: Unit) {
    AppLog.tag("AdvancedAsyncFrameExtractor")

}
