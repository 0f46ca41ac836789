/*
 * Sets up a GL surface that draws I420 frames through the renderer it owns. The surface asks for
 * an OpenGL ES 2 context with 8 bits per colour channel and no depth or stencil buffer. It keeps
 * that context across pauses. It draws only when a redraw is requested.
 */
package com.cynorel.faceflare.ui.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import render.I420Renderer

class I420GLSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {
    // Must be initialized before the init block hands it to setRenderer
    val renderer: I420Renderer = I420Renderer(this)

    init {
        setEGLContextClientVersion(2)
        setEGLConfigChooser(CHANNEL_BITS,
            CHANNEL_BITS,
            CHANNEL_BITS,
            CHANNEL_BITS,
            0,
            0)
        setPreserveEGLContextOnPause(true)
        setRenderer(renderer)
        // With WHEN_DIRTY, nothing is drawn until requestRender is called, so whoever supplies
        // frames must request each redraw.
        setRenderMode(RENDERMODE_WHEN_DIRTY)
    }

    companion object {
        private const val CHANNEL_BITS = 8
    }

}
