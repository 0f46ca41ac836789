package com.cynorel.faceflare.detail

import android.net.Uri
import com.cynorel.faceflare.make.SegmentCounter

fun calculateVideoCost(retriever: android.media.MediaMetadataRetriever, activity: NewCreationDetailActivity, videoUri: Uri, isSubscribed: Boolean, multiPerson: Boolean): Int {
    return try {
        retriever.setDataSource(activity, videoUri)
        val duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)
        // A missing or unparsable duration counts as 0 ms.
        val durationMs = duration?.toLongOrNull() ?: 0L
        SegmentCounter.countSegments(
            durationMs,
            isSubscribed,
            multiPerson
        )
    } catch (e: Exception) {
        e.printStackTrace()
        // If the video can't be read, the cost falls back to 2 segments for multi-person, else 1.
        if (multiPerson) 2 else 1
    }
}
