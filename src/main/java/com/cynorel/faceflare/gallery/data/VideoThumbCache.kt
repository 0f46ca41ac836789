/*
 * Loads video thumbnails through the content resolver and keeps them in a least-recently-used
 * cache bounded by bytes and keyed by URI plus requested size. getThumbnail checks the cache,
 * calls loadThumbnail on a miss and stores only non-null results. getCachedThumbnail reads the
 * cache and never loads. A load that throws becomes null.
 */
package com.cynorel.faceflare.gallery.data

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import androidx.collection.LruCache

/**
 * Video thumbnail loader with a 50 MB in-memory thumbnail cache.
 */
internal class VideoThumbCache(context: Context) {

    private val resolver: ContentResolver = context.contentResolver
    private val thumbCache = ThumbnailLruCache()

    fun getThumbnail(uri: Uri, width: Int, height: Int): Bitmap? {
        val key = "${uri}#${width}x${height}"
        thumbCache.get(key)?.let { return it }

        val bitmap = loadThumbnail(uri, width, height)
        // A null result is not stored, so a failed load is tried again on the next call.
        if (bitmap != null) {
            thumbCache.put(key, bitmap)
        }
        return bitmap
    }

    fun getCachedThumbnail(uri: Uri, width: Int, height: Int): Bitmap? {
        val key = "${uri}#${width}x${height}"
        return thumbCache.get(key)
    }

    // ---------------- Thumbnail extraction ----------------

    private fun loadThumbnail(uri: Uri, width: Int, height: Int): Bitmap? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver.loadThumbnail(uri, Size(width, height), null)
            } else {
                // Below API 29 the last path segment must be a numeric media id; a missing or
                // non-numeric segment falls back to 0.
                val id = uri.lastPathSegment?.toLongOrNull() ?: 0L
                @Suppress("DEPRECATION")
                MediaStore.Video.Thumbnails.getThumbnail(
                    resolver,
                    id,
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null
                )
            }
        }.getOrNull()
    }

    // ---------------- Cache ----------------

    private class ThumbnailLruCache : LruCache<String, Bitmap>(
        maxSize = 50 * 1024 * 1024 // 50 MB for video thumbnails only
    ) {
        /**
         * Each entry weighs its bitmap's allocated bytes, so the 50 MB limit counts bytes rather
         * than entries.
         */
        override fun sizeOf(key: String, value: Bitmap): Int =
            value.allocationByteCount
    }
}
