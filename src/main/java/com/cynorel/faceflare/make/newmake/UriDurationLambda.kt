/*
 * Reads the media duration behind a URI through a caller-supplied retriever and the app context,
 * converted to microseconds.
 */
package com.cynorel.faceflare.make.newmake

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cynorel.App

class UriDurationLambda(private val inputUri: Uri) {
    /**
     * Missing or non-numeric metadata gives 0, and a reported "2500" ms returns 2500000.
     */
    suspend operator fun invoke(retriever: MediaMetadataRetriever): Long {
        retriever.setDataSource(App.app, inputUri)
        // Duration metadata is in milliseconds; convert to microseconds
        return (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000L
    }
}
