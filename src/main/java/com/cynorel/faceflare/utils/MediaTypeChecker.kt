package com.cynorel.faceflare.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * Tells a picked or produced file's media type: "Video", "Image", or "Unknown".
 */
object MediaTypeChecker {
    fun getMediaType(context: Context, uri: Uri): String {
        // The resolver's MIME type comes first; file:// and plain paths fall back to the extension.
        val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull() ?: extensionMime(uri)
        return when {
            mime == null -> "Unknown"
            mime.startsWith("video/") -> "Video"
            mime.startsWith("image/") -> "Image"
            else -> "Unknown"
        }
    }

    fun getType(context: Context, uri: Uri) = getMediaType(context, uri)

    /** A video by the URI itself: the extension of its path. */
    fun isVideo(uri: Uri) = extensionMime(uri)?.startsWith("video/") == true

    fun isVideoUri(uri: Uri) = isVideo(uri)

    private fun extensionMime(uri: Uri) =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
}
