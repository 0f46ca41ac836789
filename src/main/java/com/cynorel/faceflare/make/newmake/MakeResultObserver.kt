package com.cynorel.faceflare.make.newmake

import android.net.Uri
import kotlinx.coroutines.flow.Flow

/**
 * Collects make results and hands each one to [MakeResultCollector].
 */
internal suspend fun NewMakeActivity.observeMakeResults(makeResultFlow: Flow<Uri>) {
    // Suspends until the flow completes, delivering each Uri in order.
    makeResultFlow.collect(MakeResultCollector(this@observeMakeResults))
}
