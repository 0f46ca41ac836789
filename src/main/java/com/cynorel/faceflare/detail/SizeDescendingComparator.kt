package com.cynorel.faceflare.detail

/** Orders lists by size, largest first. */
class SizeDescendingComparator<T> : Comparator<List<T>> {
    override fun compare(a: List<T>, b: List<T>): Int {
        // Passing b before a reverses the order, so bigger lists come first.
        return compareValuesBy(b, a) { it.size }
    }
}
