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
        val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull()
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()
            )
        return when {
            mime == null -> "Unknown"
            mime.startsWith("video/") -> "Video"
            mime.startsWith("image/") -> "Image"
            else -> "Unknown"
        }
    }
}
