/*
 * Reads the duration of the media file at a path through a retriever the caller supplies.
 */
package com.cynorel.faceflare.make.newmake

import android.media.MediaMetadataRetriever

class ResultPathDurationLambda(private val resultPath: String) {
    suspend operator fun invoke(retriever: MediaMetadataRetriever): Long {
        retriever.setDataSource(resultPath)
        // Absent or non-numeric metadata yields 0L, and the value is returned without unit
        // conversion.
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
    }
}
