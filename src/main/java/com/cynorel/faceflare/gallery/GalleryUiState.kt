/*
 * Immutable picker snapshot, replaced through copy(). It starts on bucket id "__ALL__" with no
 * items or token, and the trailing getters return the same fields under other names.
 */
package com.cynorel.faceflare.gallery

import com.cynorel.faceflare.gallery.data.PageToken
import model.Bucket
import model.MediaItem

data class GalleryUiState(
  val buckets: List<Bucket> = emptyList(),
  val currentBucketId: String? = "__ALL__",
  val items: List<MediaItem> = emptyList(),
  val isLoading: Boolean = false,
  val nextToken: PageToken? = null,
) {
  val bucketList: List<Bucket> get() = buckets
  val itemList: List<MediaItem> get() = items
  val isLoadingState: Boolean get() = isLoading
  val nextPageKey: PageToken? get() = nextToken
}
