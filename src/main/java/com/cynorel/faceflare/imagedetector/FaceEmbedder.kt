package com.cynorel.faceflare.imagedetector

/** Face embeddings (L2-normalised vectors); two faces match when their dot product is high enough. */
object FaceEmbedder {
    fun dot(a: FloatArray, b: FloatArray): Float {
        var sum = 0f
        for (i in 0 until minOf(a.size, b.size)) sum += a[i] * b[i]
        return sum
    }
}
