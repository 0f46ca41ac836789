/*
 * Holds template state: categories, title and the more-data flag come straight from
 * TemplateRepository, while the template list is a private state flow that only this model writes.
 * The per-uuid fetch methods set the selected uuid before the request. On success they write the
 * result only if that uuid is still selected, so a late reply for an earlier choice cannot replace
 * a newer list.
 */
package com.cynorel.faceflare.template

import androidx.lifecycle.viewModelScope
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class TemplateViewModel : BaseViewModel() {
    val categories: StateFlow<List<TemplateCategory>> = TemplateRepository.observeCategories()
    private val mutableTemplates = MutableStateFlow<List<Template>>(emptyList())
    val templates: StateFlow<List<Template>> = mutableTemplates.asStateFlow()
    val moreDataAvailable: StateFlow<Boolean> = TemplateRepository.observeMoreDataAvailable()
    val titleFlow: StateFlow<String> = TemplateRepository.observeTitle()
    private val selectedUuid = MutableStateFlow<String?>(null)


    fun getAllTemplates() {
        launchTask {
            TemplateRepository.fetchAllTemplates().onSuccess {
                mutableTemplates.value = it.toList()
            }
        }
    }


    fun refreshTemplates() {
        launchTask {
            TemplateRepository.refreshAll()
        }
    }

    /**
     * Reports true until a uuid is chosen. The version flow's value is ignored and only makes the
     * check re-run after repository changes. Sharing stays active five seconds after the last
     * collector leaves.
     */
    val hasMoreData = combine(
        selectedUuid,
        TemplateRepository.observeTemplateVersion()
    ) { uuid, _ ->
        uuid?.let(TemplateRepository::isMoreAvailable) ?: true
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    fun setSelectedUuid(uuid: String) {
        selectedUuid.value = uuid
    }

    /**
     * Shows the cached list at once, without a request and without changing the selected uuid.
     */
    fun updateTemplates(uuid: String) {
        val cachedTemplates = TemplateRepository.getCachedTemplates(uuid)
        mutableTemplates.value = cachedTemplates
    }

    fun loadTemplateCategory() {
        launchTask {
            TemplateRepository.loadCategories()
        }
    }

    fun selectUuidAndRefresh(uuid: String) {
        selectedUuid.value = uuid
        launchRequest {
            TemplateRepository.fetchTemplates(uuid, forceRefresh = true).onSuccess { items ->
                if (selectedUuid.value == uuid) mutableTemplates.value = items
            }
        }
    }

    fun fetchTemplates(uuid: String, forceRefresh: Boolean = false) {
        selectedUuid.value = uuid
        launchRequest {
            TemplateRepository.fetchTemplates(uuid, forceRefresh).onSuccess { items ->
                if (selectedUuid.value == uuid) mutableTemplates.value = items
            }
        }
    }


    fun loadNextPage() = loadMoreTemplates()

    fun loadMoreTemplates() {
        // Does nothing until a uuid has been selected.
        val uuid = selectedUuid.value ?: return
        launchRequest {
            TemplateRepository.fetchNextPage(uuid).onSuccess {
                // Replaces the list with the repository's cache for that uuid instead of using the
                // page result.
                if (selectedUuid.value == uuid) mutableTemplates.value = TemplateRepository.getCachedTemplates(uuid)
            }
        }
    }

}
