/*
 * Keeps the gallery picker's state in one StateFlow, and each method replaces it with a copy.
 * loadBuckets fills the bucket list. refresh empties the items and loads a bucket's first page and
 * token, and loadNextPage appends further pages using that token. nextToken starts null, so
 * loadNextPage loads nothing until a refresh stores a token.
 */
package com.cynorel.faceflare.gallery

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cynorel.faceflare.gallery.data.GalleryRepository
import com.cynorel.faceflare.gallery.data.VideoThumbCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import model.Bucket

class GalleryPickerViewModel(
  application: Application,
  private val mediaType: MediaType,
) : AndroidViewModel(application) {
  private val repo = GalleryRepository(application.applicationContext)
  private val videoSource = if (mediaType == MediaType.Video) VideoThumbCache(application.applicationContext) else null

  private val _state = MutableStateFlow(GalleryUiState())
  val state: StateFlow<GalleryUiState> = _state

  fun loadBuckets() {
    viewModelScope.launch {
      val originalBuckets = repo.queryBuckets(mediaType)
      val firstBucket = originalBuckets.firstOrNull()
      // The first bucket stays on top; the rest are sorted newest first, then by name
      val sortedBuckets = if (null == firstBucket) {
        originalBuckets
      } else {
        // For buckets [All, B modified 5, C modified 9], this yields [All, C, B]; buckets with
        // equal times fall back to name order.
        listOf(firstBucket) + originalBuckets.drop(1).sortedWith(
          comparator = compareByDescending<Bucket> { it.lastModified }.thenBy { it.name },
        )
      }
      _state.value = _state.value.copy(buckets = sortedBuckets)
    }
  }

  fun loadNextPage() {
    // A null token means there is no further page, or no first page has been loaded yet.
    val token = _state.value.nextToken ?: return
    if (_state.value.isLoading) return
    val bucketId = _state.value.currentBucketId
    viewModelScope.launch {
      _state.value = _state.value.copy(isLoading = true)
      val page = repo.queryPage(mediaType, bucketId, 60, token)
      // If the bucket changed during the query, this page is stale, so it is dropped and the newer
      // refresh is left to clear isLoading.
      if (_state.value.currentBucketId != bucketId) return@launch
      _state.value = _state.value.copy(
        items = _state.value.items + page.items,
        nextToken = page.nextToken,
        isLoading = false,
      )
    }
  }

  fun refresh(bucketId: String? = _state.value.currentBucketId) {
    viewModelScope.launch {
      // Emptying items and token and setting isLoading first makes loadNextPage return early until
      // this first page arrives.
      _state.value = _state.value.copy(currentBucketId = bucketId, items = emptyList(), nextToken = null, isLoading = true)
      val page = repo.queryPage(mediaType, bucketId, 60, null)
      if (_state.value.currentBucketId != bucketId) return@launch
      _state.value = _state.value.copy(items = page.items, nextToken = page.nextToken, isLoading = false)
    }
  }

  fun loadMore() = loadNextPage()

  fun selectBucket(bucketId: String?) = refresh(bucketId)
}
