package com.cynorel

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import com.cynorel.standin.GoogleSignInStandIn
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part of a device that Robolectric leaves out: the media library (MediaStoreStandIn for
 * the "media" authority, backed by [mediaRoot]) and ML Kit's start, which a device runs through
 * MlKitInitProvider (Robolectric starts no manifest providers), and the device's Google sign-in: a
 * monitor of the started activities hands GoogleSignInStandIn's answer to a sign-in request back to the
 * requesting activity as its result, as the device does. Called by the tests and RunApp.
 */
object HostServices {
    fun install(context: Context, mediaRoot: File = File("../shared/faces")) {
        MlKitContext.initializeIfNeeded(context)
        MediaStoreStandIn.root = mediaRoot
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        InstrumentationRegistry.getInstrumentation().addMonitor(object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(who: Context, intent: Intent, options: Bundle): Instrumentation.ActivityResult? {
                val answer = GoogleSignInStandIn.answer(intent) ?: return null
                Handler(Looper.getMainLooper()).post { shadowOf(who as Activity).receiveResult(intent, answer.resultCode, answer.resultData) }
                return null
            }
        })
    }
}
