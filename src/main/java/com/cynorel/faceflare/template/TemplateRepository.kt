/*
 * Keeps two in-memory caches filled from the same getTemplates call: a flat list of at most
 * ALL_LIMIT templates, and per-category lists grown by PAGE_SIZE pages at increasing offsets.
 * Screens read state through StateFlows: a loading flag and last error for the flat list,
 * categories with the current category's title, the per-category map, a counter bumped on each
 * store, and a request-in-flight flag. fetchTemplates(uuid) can set the title only after
 * loadCategories has succeeded. Nothing is saved to disk.
 */
package com.cynorel.faceflare.template

import app.network.ApiClient
import app.network.FaceFlareApi
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import util.unwrapData

/**
 * Templates and their categories from the backend, kept in memory: the whole active list (home page)
 * and, per category uuid, the pages loaded so far (template list page).
 */
object TemplateRepository {

    private const val TAG = "TemplateRepository"
    private const val PAGE_SIZE = 20
    private const val ALL_LIMIT = 100

    private val api: FaceFlareApi by lazy { ApiClient.createService(FaceFlareApi::class.java) }

    private var allTemplates: List<Template> = emptyList()
    private val _isLoading = MutableStateFlow(false)
    val isLoadingFlow: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _statusMessage = MutableStateFlow("")
    val statusMessageFlow: StateFlow<String> = _statusMessage.asStateFlow()

    private val categories = MutableStateFlow<List<TemplateCategory>>(emptyList())
    private val title = MutableStateFlow("")
    private val _templateMap = MutableStateFlow<Map<String, List<Template>>>(emptyMap())
    val templateMap: StateFlow<Map<String, List<Template>>> = _templateMap.asStateFlow()
    /**
     * A plain map rather than a flow; a category with no entry counts as having more pages.
     */
    private val moreAvailable = mutableMapOf<String, Boolean>()
    private val templateVersion = MutableStateFlow(0)
    // True while a category page request is in flight (the list page shows its skeleton then).
    private val requestInFlight = MutableStateFlow(false)

    fun isCacheEmpty(): Boolean = allTemplates.isEmpty()

    /**
     * Shuffles a copy of the cached list, and returns fewer than count items, or none, when the
     * cache is smaller or empty.
     */
    fun randomTemplates(count: Int): List<Template> = allTemplates.shuffled().take(count)

    /** The cached list, or the list from the backend when nothing is cached yet. */
    suspend fun fetchTemplates(): Result<List<Template>> =
        if (allTemplates.isNotEmpty()) Result.success(allTemplates) else fetchAllTemplates()

    /**
     * Always goes to the backend, bypassing the cache check in fetchTemplates().
     */
    suspend fun refreshRemote(): Result<List<Template>> = fetchAllTemplates()

    suspend fun fetchAllTemplates(): Result<List<Template>> {
        _isLoading.value = true
        // A failed response is turned into ApiException, so both kinds of failure reach onFailure.
        // On failure, the old list is kept and only the message changes.
        return runCatching {
            val response = api.getTemplates(limit = ALL_LIMIT)
            if (response.isFail) throw ApiException(response)
            unwrapData(response.data)
        }.onSuccess {
            allTemplates = it
            _statusMessage.value = ""
        }.onFailure {
            Timber.tag(TAG).e(it, "fetchAllTemplates failed")
            _statusMessage.value = it.message ?: ""
        }.also { _isLoading.value = false }
    }

    /**
     * Categories load first; a failure there is only logged and does not stop the template fetch.
     */
    suspend fun refreshAll() {
        loadCategories()
        fetchAllTemplates()
    }

    fun observeCategories(): StateFlow<List<TemplateCategory>> = categories.asStateFlow()

    fun observeTitle(): StateFlow<String> = title.asStateFlow()

    suspend fun loadCategories() {
        runCatching {
            val response = api.getTemplateCategories()
            if (response.isFail) throw ApiException(response)
            unwrapData(response.data)
        }.onSuccess { categories.value = it }
            .onFailure { Timber.tag(TAG).e(it, "loadCategories failed") }
    }

    /** Page one of a category; it replaces what was cached for it unless cached and not forced. */
    suspend fun fetchTemplates(uuid: String, forceRefresh: Boolean): Result<List<Template>> {
        // The title is set before the cache check, so it updates even when cached pages are
        // returned.
        categories.value.firstOrNull { it.uuid == uuid }?.let { title.value = it.name }
        val cached = _templateMap.value[uuid]
        if (!forceRefresh && cached != null) return Result.success(cached)
        // A page shorter than PAGE_SIZE marks the end: a page of 20 items keeps more as true,
        // while a page of 13 sets it to false.
        return fetchPage(uuid, 0).onSuccess { store(uuid, it, it.size >= PAGE_SIZE) }
    }

    /** The next page of a category, appended to the cached pages. */
    suspend fun fetchNextPage(uuid: String): Result<List<Template>> {
        val cached = getCachedTemplates(uuid)
        if (!isMoreAvailable(uuid)) return Result.success(cached)
        // The offset is the cached count, so with 40 items cached the request asks for items 40 to
        // 59. With nothing cached, this loads page one.
        return fetchPage(uuid, cached.size).onSuccess { store(uuid, cached + it, it.size >= PAGE_SIZE) }
    }

    fun getCachedTemplates(uuid: String): List<Template> = _templateMap.value[uuid] ?: emptyList()

    fun isMoreAvailable(uuid: String): Boolean = moreAvailable[uuid] ?: true

    fun observeTemplateVersion(): StateFlow<Int> = templateVersion.asStateFlow()

    fun observeMoreDataAvailable(): StateFlow<Boolean> = requestInFlight.asStateFlow()

    private suspend fun fetchPage(uuid: String, offset: Int): Result<List<Template>> {
        // Set before and cleared after every page request, whether it succeeds or fails;
        // observeMoreDataAvailable exposes this flag.
        requestInFlight.value = true
        return runCatching {
            val response = api.getTemplates(limit = PAGE_SIZE, offset = offset, categoryId = uuid)
            if (response.isFail) throw ApiException(response)
            unwrapData(response.data)
        }.onFailure { Timber.tag(TAG).e(it, "fetchPage $uuid@$offset failed") }
            .also { requestInFlight.value = false }
    }

    private fun store(uuid: String, templates: List<Template>, more: Boolean) {
        moreAvailable[uuid] = more
        // Assigns a new map so the StateFlow emits. The version counter changes even when the new
        // list equals the old one.
        _templateMap.value = _templateMap.value + (uuid to templates)
        templateVersion.value++
    }
}
