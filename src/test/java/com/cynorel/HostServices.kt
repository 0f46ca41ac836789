package com.cynorel

import android.content.Context
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import java.io.File

/**
 * The host's part of a device that Robolectric leaves out: the media library (MediaStoreStandIn for
 * the "media" authority, backed by [mediaRoot]) and ML Kit's start, which a device runs through
 * MlKitInitProvider (Robolectric starts no manifest providers). Called by the tests and RunApp.
 */
object HostServices {
    fun install(context: Context, mediaRoot: File = File("../shared/faces")) {
        MlKitContext.initializeIfNeeded(context)
        MediaStoreStandIn.root = mediaRoot
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }
}
