package com.cynorel.faceflare.imagedetector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Face embeddings (L2-normalised vectors); two faces match when their dot product is high enough.
 *
 * STAND-IN for the face-embedding model, which the project does not have (no file names it):
 * [loadModel] loads nothing, and [embed] is a plain vector computed from the face's own pixels, a
 * 16 x 16 grey patch around its landmarks with the mean taken out, L2-normalised. The dot product of
 * two such vectors is the correlation of the two patches, so the same face in two frames scores
 * higher than two different faces. [colorHistogram] is real arithmetic.
 */
object FaceEmbedder {
    private const val GRID = 16
    private const val BINS = 4 // per channel, 4 x 4 x 4 colours

    /** The pixels of one frame, read once for all its faces. */
    class BitmapPixelSource(bitmap: Bitmap) {
        val width = bitmap.width
        val height = bitmap.height
        private val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }

        /** The ARGB colour at (x, y), the nearest edge pixel outside the frame. */
        fun pixel(x: Int, y: Int): Int = pixels[y.coerceIn(0, height - 1) * width + x.coerceIn(0, width - 1)]
    }

    /** Stand-in: there is no model to load (see above). */
    fun loadModel(context: Context) {}

    /** The face at [facePoints] (x, y pairs in the frame's pixels, -1 = missing) as a unit vector; null without points. */
    fun embed(source: BitmapPixelSource, facePoints: Array<Float>): FloatArray? {
        val (cx, cy, side) = faceSquare(facePoints) ?: return null
        val v = FloatArray(GRID * GRID)
        for (gy in 0 until GRID) for (gx in 0 until GRID) {
            val c = source.pixel((cx + (gx + 0.5f) / GRID * side - side / 2).toInt(), (cy + (gy + 0.5f) / GRID * side - side / 2).toInt())
            v[gy * GRID + gx] = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)
        }
        val mean = v.average().toFloat()
        for (i in v.indices) v[i] -= mean
        val norm = sqrt(v.fold(0f) { s, x -> s + x * x })
        if (norm == 0f) return null
        for (i in v.indices) v[i] /= norm
        return v
    }

    /**
     * Colour histogram (4 levels per channel, summing to 1) of the area under the face at
     * [facePoints], where the clothing is: as wide as three faces, one face high, starting one
     * face below the landmarks' centre. Null without points or when that area is outside the frame.
     */
    fun colorHistogram(source: BitmapPixelSource, facePoints: Array<Float>): FloatArray? {
        val (cx, cy, side) = faceSquare(facePoints) ?: return null
        val left = max(0, (cx - 1.5f * side).toInt())
        val right = min(source.width, (cx + 1.5f * side).toInt())
        val top = max(0, (cy + side).toInt())
        val bottom = min(source.height, (cy + 2 * side).toInt())
        if (left >= right || top >= bottom) return null
        val hist = FloatArray(BINS * BINS * BINS)
        for (y in top until bottom) for (x in left until right) {
            val c = source.pixel(x, y)
            hist[(Color.red(c) * BINS / 256 * BINS + Color.green(c) * BINS / 256) * BINS + Color.blue(c) * BINS / 256]++
        }
        val n = ((right - left) * (bottom - top)).toFloat()
        for (i in hist.indices) hist[i] /= n
        return hist
    }

    /** Centre and side of a square around the valid landmarks (twice their extent); null without any. */
    private fun faceSquare(facePoints: Array<Float>): Triple<Float, Float, Float>? {
        val xs = facePoints.filterIndexed { i, v -> i % 2 == 0 && v >= 0f && i + 1 < facePoints.size && facePoints[i + 1] >= 0f }
        val ys = facePoints.filterIndexed { i, v -> i % 2 == 1 && v >= 0f && facePoints[i - 1] >= 0f }
        if (xs.isEmpty()) return null
        val side = 2f * max(xs.max() - xs.min(), ys.max() - ys.min())
        if (side < 2f) return null
        return Triple((xs.min() + xs.max()) / 2, (ys.min() + ys.max()) / 2, side)
    }

    fun dot(a: FloatArray, b: FloatArray): Float {
        var sum = 0f
        for (i in 0 until minOf(a.size, b.size)) sum += a[i] * b[i]
        return sum
    }
}
