// STAND-IN for org.tensorflow.lite.Interpreter (org.tensorflow:tensorflow-lite; its runtime is
// Android-native and is not run here). Only the members NSFWDetector calls. It runs no model: every
// run() writes "safe" scores to a [1][2] output (index 0 = safe 1.0, index 1 = NSFW 0.0), so the
// app's NSFW gate runs and decides by its thresholds alone.
package org.tensorflow.lite

import java.nio.ByteBuffer

class Interpreter(@Suppress("UNUSED_PARAMETER") model: ByteBuffer, @Suppress("UNUSED_PARAMETER") options: Options? = null) : AutoCloseable {

    class Options {
        var numThreads: Int = -1
            private set

        fun setNumThreads(threads: Int): Options = apply { numThreads = threads }
    }

    fun run(input: Any, output: Any) {
        @Suppress("UNCHECKED_CAST")
        (output as? Array<FloatArray>)?.forEach { row -> row.fill(0f); if (row.isNotEmpty()) row[0] = 1f }
    }

    override fun close() {}
}
