package model

import android.net.Uri

/** One image or video of the device's media library. */
data class MediaItem(
    val contentUri: Uri,
    val displayName: String? = null,
    val bucketId: String? = null,
    val bucketName: String? = null,
    val mimeType: String? = null,
    val durationMs: Long? = null,
    val dateAddedSec: Long? = null,
)
