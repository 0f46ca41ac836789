// STAND-IN for org.tensorflow.lite.Interpreter (org.tensorflow:tensorflow-lite; its runtime is
// Android-native and is not run here). Only the members NSFWDetector calls. It runs no model (the
// asset nsfw/nsfw.tflite is a placeholder): run() reads the detector's input, 224x224 pixels as BGR
// floats less the means B104/G117/R123, and scores the share of skin-toned pixels as NSFW, written
// to a [1][2] output (index 0 = safe, index 1 = NSFW).
package org.tensorflow.lite

import java.nio.ByteBuffer

class Interpreter(@Suppress("UNUSED_PARAMETER") model: ByteBuffer, @Suppress("UNUSED_PARAMETER") options: Options? = null) : AutoCloseable {

    class Options {
        var numThreads: Int = -1
            private set

        fun setNumThreads(threads: Int): Options = apply { numThreads = threads }
    }

    fun run(input: Any, output: Any) {
        val floats = (input as ByteBuffer).duplicate().order(input.order()).apply { rewind() }.asFloatBuffer()
        val pixels = floats.remaining() / 3
        var skin = 0
        for (i in 0 until pixels) {
            val b = floats.get(3 * i) + 104f
            val g = floats.get(3 * i + 1) + 117f
            val r = floats.get(3 * i + 2) + 123f
            val max = maxOf(r, g, b)
            val spread = max - minOf(r, g, b)
            // an RGB skin rule (red leads, green and blue follow), lit (max > 153) and not too saturated
            if (r > 95 && g > 40 && b > 20 && r > b && r - g > 15 && spread > 15 && max > 153 && spread < max / 2) skin++
        }
        val score = if (pixels > 0) skin.toFloat() / pixels else 0f
        @Suppress("UNCHECKED_CAST")
        (output as Array<FloatArray>)[0].apply { this[0] = 1f - score; this[1] = score }
    }

    override fun close() {}
}
