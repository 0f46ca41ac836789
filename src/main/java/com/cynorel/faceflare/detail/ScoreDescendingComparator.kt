/*
 * Orders face candidates by score, highest first, by comparing the two arguments in swapped order.
 */
package com.cynorel.faceflare.detail

class ScoreDescendingComparator<T> : Comparator<MultiFaceDetector.FaceCandidate> {
    override fun compare(
        a: MultiFaceDetector.FaceCandidate,
        b: MultiFaceDetector.FaceCandidate
    ): Int = compareValuesBy(b, a) { it.score }
}
