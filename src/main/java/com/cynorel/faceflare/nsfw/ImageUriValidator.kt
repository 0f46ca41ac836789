package com.cynorel.faceflare.nsfw

import android.net.Uri

/**
 * Check if the URI is a Google product content URI
 * @param uri The URI to check
 * @return true if it's a Google product content URI, false otherwise
 */
fun isGoogleContentUri(uri: Uri?): Boolean {
    if (uri == null) return false

    val scheme = uri.scheme?.lowercase() ?: return false
    // Only http and https pass; scheme and host are lowercased, so case does not matter.
    if (scheme != "http" && scheme != "https") return false

    val host = uri.host?.lowercase() ?: return false

    // Google content domain patterns: googleusercontent.com and ggpht.com
    return when {
        isHostOrSubdomain(host, "googleusercontent.com") -> true
        isHostOrSubdomain(host, "ggpht.com") -> true
        else -> false
    }
}

private fun isHostOrSubdomain(host: String, domain: String): Boolean {
    // A trailing dot is dropped; "evilggpht.com" fails because a subdomain needs the leading dot.
    val normalized = host.trimEnd('.')
    return normalized == domain || normalized.endsWith(".$domain")
}

@JvmName("isGoogleContentUriOf")
fun Uri?.isGoogleContentUri(): Boolean = isGoogleContentUri(this)

object ImageUriValidator {
    fun isGoogleContentUri(uri: Uri?): Boolean = uri.isGoogleContentUri()
}
