package com.cynorel.faceflare.gallery.data

/** Where the next gallery page starts: a row offset (API 26+) or the last row's sort value and id. */
sealed class PageToken {
    data class OffsetPageToken(val offset: Int) : PageToken()
    data class KeysetPageToken(val lastSortValue: Long?, val lastId: Long?) : PageToken()
}
