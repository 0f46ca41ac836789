/*
 * Scores bitmaps for NSFW content with a bundled TensorFlow Lite model and compares the score
 * against a threshold chosen per scenario. init memory-maps the model asset and builds one shared
 * interpreter under a lock. isNSFW calls detect, which scales the bitmap to 224x224, packs it into
 * a float buffer and runs inference, then compares the score with getThreshold. detect returns -1
 * when no interpreter exists or inference throws. close releases the interpreter, so init must run
 * again before detection works.
 */
package com.cynorel.faceflare.nsfw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tensorflow.lite.Interpreter
import timber.log.Timber

object NSFWDetector {
    private val LOG_TAG = "NSFWDetector"

    private const val MODEL_PATH = "nsfw/nsfw.tflite"
    private const val INPUT_SIZE = 224
    private const val CHANNEL_COUNT = 3

    private const val DEFAULT_TEMPLATE_THRESHOLD = 0.2f
    private const val DEFAULT_CUSTOM_IMAGE_THRESHOLD = 0.2f
    private const val DEFAULT_CUSTOM_VIDEO_THRESHOLD = 0.2f

    var customImageThreshold: Float = DEFAULT_CUSTOM_IMAGE_THRESHOLD
    var customVideoThreshold: Float = DEFAULT_CUSTOM_VIDEO_THRESHOLD
    var templateThreshold: Float = DEFAULT_TEMPLATE_THRESHOLD

    private const val MEAN_RED = 123f
    private const val MEAN_GREEN = 117f
    private const val MEAN_BLUE = 104f

    @Volatile
    private var interpreter: Interpreter? = null
    @Volatile
    private var initialized = false

    // Configure per-scenario thresholds (only update when non-null)
    fun setThresholds(customImage: Float? = null, customVideo: Float? = null, template: Float? = null) {
        // Each value is clamped to 0..1, so 1.5 is stored as 1.0; null arguments leave the current
        // threshold unchanged.
        customImage?.let { customImageThreshold = it.coerceIn(0f, 1f) }
        customVideo?.let { customVideoThreshold = it.coerceIn(0f, 1f) }
        template?.let { templateThreshold = it.coerceIn(0f, 1f) }

        Timber.tag(LOG_TAG)
    }

    /**
     * Initialize the NSFW model
     */
    fun init(context: Context) {
        // The volatile flag lets later calls skip the lock, and the second check inside the lock
        // stops two racing threads from both building an interpreter.
        if (initialized) return

        synchronized(this) {
            if (initialized) return

            try {
                val modelBuffer = loadModel(context)
                val options = Interpreter.Options().apply {
                    setNumThreads(2)
                }
                interpreter = Interpreter(modelBuffer, options)
                // The flag is set only after the interpreter is assigned, so a failed load leaves
                // it false and a later init tries again.
                initialized = true

                Timber.tag(LOG_TAG)
            } catch (e: Exception) {
                Timber.tag(LOG_TAG)
            }
        }
    }

    /**
     * check detector ready or not
     */
    fun isReady(): Boolean {
        return initialized && interpreter != null
    }

    /**
     * the input image is NSFW content
     */
    suspend fun isNSFW(bitmap: Bitmap, scenario: NSFWScenario): Boolean {
        val nsfwValue = detect(bitmap)

        val threshold = getThreshold(scenario)

        // A threshold can be 0, so the separate negative check keeps the -1 error result from
        // counting as NSFW; with the default 0.2, a score of 0.25 returns true.
        val isNsfw =  nsfwValue >= 0 && nsfwValue >= threshold
        Timber.tag(LOG_TAG)
        return isNsfw
    }

    suspend fun detect(bitmap: Bitmap): Float = withContext(Dispatchers.Default) {
        val interp = interpreter ?: run {
            Timber.tag(LOG_TAG)
            return@withContext -1f
        }

        try {
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true)

            val inputBuffer = createInputBuffer(scaledBitmap)

            // createScaledBitmap can hand back the input itself when it is already 224x224, so
            // only a new copy is recycled, and only after its pixels are copied into the buffer.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle()
            }

            // Run inference
            val outputArray = Array(1) { FloatArray(2) }
            // This locks the same object as close, so close waits for a running inference to
            // finish before it frees the interpreter.
            synchronized(NSFWDetector) {
                interp.run(inputBuffer, outputArray)
            }
            // The output has shape 1x2, and the second column is read as the score.
            val returnValue = outputArray[0][1] // NSFW score

            Timber.tag(LOG_TAG)

            returnValue
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            -1f
        }
    }

    /**
     * Create input buffer: NHWC format, BGR format, mean subtraction, no normalization
     */
    private fun createInputBuffer(bitmap: Bitmap): ByteBuffer {
        // The buffer needs 224 * 224 * 3 * 4 = 602112 bytes.
        val bufferSize = 1 * INPUT_SIZE * INPUT_SIZE * CHANNEL_COUNT * Float.SIZE_BYTES
        val buffer = ByteBuffer.allocateDirect(bufferSize)
        buffer.order(java.nio.ByteOrder.nativeOrder())

        val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
        bitmap.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)

        for (pixel in pixels) {
            // BGR format + mean subtraction + no normalization
            val r = Color.red(pixel) - MEAN_RED
            val g = Color.green(pixel) - MEAN_GREEN
            val b = Color.blue(pixel) - MEAN_BLUE

            // Pixels arrive row by row from getPixels and are written as B, G, R. For example,
            // pure red (255, 0, 0) becomes -104, -117, 132.
            buffer.putFloat(b)
            buffer.putFloat(g)
            buffer.putFloat(r)
        }
        return buffer
    }

    private fun loadModel(context: Context): MappedByteBuffer {
        return context.assets.openFd(MODEL_PATH).use { assetFileDescriptor ->
            FileInputStream(assetFileDescriptor.fileDescriptor).use { inputStream ->
                val fileChannel = inputStream.channel
                val startOffset = assetFileDescriptor.startOffset
                val declaredLength = assetFileDescriptor.declaredLength
                // Mapping from startOffset for declaredLength covers only this asset inside the
                // packed file, and the mapping stays usable after both streams are closed.
                fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            }
        }
    }

    fun close() {
        synchronized(this) {
            interpreter?.close()
            interpreter = null
            initialized = false
        }
    }

    private fun getThreshold(scenario: NSFWScenario): Float {
        return when (scenario) {
            NSFWScenario.TEMPLATE -> templateThreshold
            NSFWScenario.CUSTOM_IMAGE -> customImageThreshold
            NSFWScenario.CUSTOM_VIDEO -> customVideoThreshold
        }
    }
}
