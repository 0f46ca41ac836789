/*
 * Holds one media-library entry as a content URI plus optional metadata; the secondary constructor
 * and getters only alias these fields.
 */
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
) {
    /**
     * Every field other than the URI and the name stays null.
     */
    constructor(uri: Uri, name: String?) : this(contentUri = uri, displayName = name)

    val uri: Uri get() = contentUri
    val name: String? get() = displayName
    val duration: Long? get() = durationMs
}
