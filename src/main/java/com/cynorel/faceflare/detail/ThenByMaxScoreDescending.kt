package com.cynorel.faceflare.detail

/** Ties of the given comparator are ordered by the highest score in each list, highest first. */
class ThenByMaxScoreDescending<T>(private val comparator: Comparator<List<MultiFaceDetector.FaceCandidate>>) : Comparator<List<MultiFaceDetector.FaceCandidate>> {
    override fun compare(a: List<MultiFaceDetector.FaceCandidate>, b: List<MultiFaceDetector.FaceCandidate>): Int {
        val delegate = comparator.compare(a, b)
        if (delegate != 0) return delegate
        // maxOf throws on an empty list, so lists that tie on the delegate must be non-empty.
        val aMax = a.maxOf { it.score }
        val bMax = b.maxOf { it.score }
        return compareValues(bMax, aMax)
    }
}
