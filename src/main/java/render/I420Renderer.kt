/*
 * Displays YUV frames that arrive from any thread. submitFrame stores the newest frame under the
 * renderer's lock and asks the view to render. onDrawFrame then runs on the GL thread: it
 * snapshots that frame, uploads its three planes as luminance textures and draws a full-view quad.
 * onSurfaceCreated must run first, because it builds the program and the textures that every draw
 * uses. Only the newest frame is kept.
 */
package render

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws I420 frames (the streaming make's swapped frames) on a GLES 2 [view]: three luminance
 * textures converted to RGB (BT.601) in the fragment shader, stretched over the view.
 */
class I420Renderer(private val view: GLSurfaceView) : GLSurfaceView.Renderer {
    /**
     * A frame replaced before the next draw is never shown.
     */
    private var frame: ByteArray? = null
    private var frameWidth = 0
    private var frameHeight = 0
    private var paused = false
    /**
     * One-shot callback, cleared after the first successful draw.
     */
    private var onFirstFrame: (() -> Unit)? = null
    private var program = 0
    private val textures = IntArray(3)
    /**
     * Four vertices of x, y, u, v. The v coordinate is flipped, so clip-space bottom-left (-1,-1)
     * samples uv (0,1) and the image's first row appears at the top.
     */
    private val quad = ByteBuffer.allocateDirect(16 * Float.SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)).apply { position(0) }

    fun setOnFirstFrameListener(listener: () -> Unit) { onFirstFrame = listener }

    /** While paused, submitted frames are kept but not drawn. */
    fun setPaused(paused: Boolean) { this.paused = paused }

    /** Shows [i420] (a [width] x [height] frame) at the next draw. */
    fun submitFrame(i420: ByteArray, width: Int, height: Int) {
        // Data and dimensions change together under the lock, so a draw never pairs one frame's
        // bytes with another frame's size.
        synchronized(this) { frame = i420; frameWidth = width; frameHeight = height }
        // The frame is stored even while paused; only the render request is skipped.
        if (!paused) view.requestRender()
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT))
        GLES20.glLinkProgram(program)
        // One texture per plane, in the order Y, U, V, matching tex0 to tex2.
        GLES20.glGenTextures(3, textures, 0)
        textures.forEach {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, it)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // GLES 2 requires clamp-to-edge and no mipmaps for non-power-of-two textures such as
            // 1920x1080 planes.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = GLES20.glViewport(0, 0, width, height)

    override fun onDrawFrame(gl: GL10?) {
        // A single locked snapshot keeps the data and its dimensions consistent.
        val (data, w, h) = synchronized(this) { Triple(frame, frameWidth, frameHeight) }
        // A 1920x1080 frame needs 1920*1080*3/2 = 3,110,400 bytes; a shorter array is skipped
        // instead of being read past its end.
        if (data == null || paused || data.size < w * h * 3 / 2) return
        GLES20.glUseProgram(program)
        // An alignment of 1 lets plane rows of any width, such as 960 bytes for chroma, be read
        // unpadded.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        // The planes are Y, then U, then V. For 1920x1080: Y starts at 0, U at 2,073,600, and V at
        // 2,592,000, where each chroma plane is 960x540.
        val planes = listOf(Triple(0, w, h), Triple(w * h, w / 2, h / 2), Triple(w * h + (w / 2) * (h / 2), w / 2, h / 2))
        planes.forEachIndexed { i, (offset, pw, ph) ->
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            // The texture storage is reallocated on every draw; slice() makes the plane's offset
            // become position 0.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, pw * ph).slice())
            // Binds sampler texN to texture unit N.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex$i"), i)
        }
        val pos = GLES20.glGetAttribLocation(program, "pos")
        val uv = GLES20.glGetAttribLocation(program, "uv")
        quad.position(0)
        // The stride of 16 bytes is four floats; pos reads floats 0 and 1, and uv reads floats 2
        // and 3 after the position moves to 2.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad)
        quad.position(2)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(pos)
        GLES20.glEnableVertexAttribArray(uv)
        // A four-vertex strip covers the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // The listener is cleared before posting, so it runs once on the UI thread, after the
        // first frame actually drawn.
        onFirstFrame?.let { listener -> onFirstFrame = null; view.post(listener) }
    }

    /**
     * Returns the new shader id after compiling it.
     */
    private fun shader(type: Int, source: String) =
        GLES20.glCreateShader(type).also { GLES20.glShaderSource(it, source); GLES20.glCompileShader(it) }

    private companion object {
        const val VERTEX = "attribute vec2 pos; attribute vec2 uv; varying vec2 v;" +
            "void main() { gl_Position = vec4(pos, 0.0, 1.0); v = uv; }"
        /**
         * Limited-range conversion: Y=235, U=V=128 gives y = 1.164*(235/255-0.0625) ≈ 1.0 and
         * near-zero u and w, which is white. Here w holds V.
         */
        const val FRAGMENT = "precision mediump float; varying vec2 v; uniform sampler2D tex0, tex1, tex2;" +
            "void main() { float y = 1.164 * (texture2D(tex0, v).r - 0.0625);" +
            " float u = texture2D(tex1, v).r - 0.5; float w = texture2D(tex2, v).r - 0.5;" +
            " gl_FragColor = vec4(y + 1.596 * w, y - 0.391 * u - 0.813 * w, y + 2.018 * u, 1.0); }"
    }
}
