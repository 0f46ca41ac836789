package com.cynorel

import android.graphics.Bitmap
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.nio.ByteBuffer

/**
 * Robolectric calls this on the main thread before it creates each test's Application (registered in
 * META-INF/services). The native runtime's JNI helpers fill their cache of Java classes (java.nio
 * buffers, FileDescriptor, ...) on their first use, from whichever thread comes first; two threads at
 * once (the home page's image loads, App's background model load) can get each other's JNIEnv and
 * abort the JVM ("JniConstants: Class not found: java/nio/FloatBuffer"). Loading the runtime and copying
 * a bitmap into a buffer here fills that cache on the main thread before any other thread exists.
 */
class MainThreadNativeRuntime : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        DefaultNativeRuntimeLoader.injectAndLoad()
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
    }
}
