package com.cynorel.faceflare.nsfw

// Walks the cause chain looking for an NsfwContentBlockedException
fun Throwable.isNsfwContentBlocked(): Boolean {
    // Matches at any depth, e.g. a wrapper whose cause is the blocked exception.
    return generateSequence(this) { it.cause }.any { it is NsfwContentBlockedException }
}
