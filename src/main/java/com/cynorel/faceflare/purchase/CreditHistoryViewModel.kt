/*
 * Loads a user's credit history page by page and publishes it through state flows for a screen to
 * observe. refresh fetches page 1 with the stored access token and user id and replaces the list,
 * while loadMore fetches the next page and appends it. Both share the private page counter and
 * isLastPage flag, so loadMore relies on a refresh having moved page past 1. Errors thrown in a
 * launch block go to its onFail, which clears the loading flags and, for refresh, sets hasError.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.CreditHistoryData
import com.cynorel.faceflare.data.model.CreditHistoryItem
import kotlinx.coroutines.flow.MutableStateFlow
import app.network.ApiClient
import app.network.FaceFlareApi
import util.orThrow

class CreditHistoryViewModel : BaseViewModel() {
    
    val credits = MutableStateFlow<List<CreditHistoryItem>>(emptyList())
    
    val isEmpty = MutableStateFlow(false)
    
    val isRefreshing = MutableStateFlow(false)
    
    val isLoadingMore = MutableStateFlow(false)
    
    val isInitialLoading = MutableStateFlow(true)
    
    val hasError = MutableStateFlow(false)

    val hasMore = MutableStateFlow(true)
    /**
     * These getters return the same flow objects as credits, isInitialLoading and hasError, so
     * either name observes identical state.
     */
    val historyList get() = credits
    val isLoading get() = isInitialLoading
    val loadFailed get() = hasError
    fun reset() = refresh()
    
    /**
     * The next page to request. refresh loads page 1 and then sets this to 2, so the first
     * loadMore asks for page 2.
     */
    private var page = 1
    private var isLastPage = false
    
    fun refresh() {
        launch(
            launch = {
                isRefreshing.value = true
                hasError.value = false
                page = 1
                isLastPage = false
                hasMore.value = true
                isEmpty.value = false
                
                val token = UserManager.getAccessToken()
                val api = ApiClient.createService(FaceFlareApi::class.java)
                val response = api.getCreditHistory(
                    "Bearer $token",
                    UserManager.getUserId(),
                    page
                )
                val apiResp = response
                if (apiResp.isFail()) throw ApiException(apiResp)
                
                val data: CreditHistoryData = apiResp.data.orThrow()
                credits.value = data.credits
                
                if (data.credits.isEmpty()) {
                    // With isEmpty true, loadMore returns at once, so an empty first page stops
                    // paging until the next refresh.
                    isEmpty.value = true
                } else {
                    page++
                }
                isInitialLoading.value = false
                isRefreshing.value = false
            },
            onFail = { e ->
                hasError.value = true
                isInitialLoading.value = false
                isRefreshing.value = false
            }
        )
    }
    
    fun loadMore() {
        // Returns while a page is already loading, after the last page, or when the list is empty.
        if (isLoadingMore.value || isLastPage || isEmpty.value) return
        
        launch(
            launch = {
                isLoadingMore.value = true
                
                val token = UserManager.getAccessToken()
                val api = ApiClient.createService(FaceFlareApi::class.java)
                val response = api.getCreditHistory(
                    "Bearer $token",
                    UserManager.getUserId(),
                    page
                )
                val apiResp = response
                if (apiResp.isFail()) throw ApiException(apiResp)
                
                val data: CreditHistoryData = apiResp.data.orThrow()
                
                if (data.credits.isEmpty()) {
                    // An empty page ends paging. Only refresh, which resets isLastPage, lets
                    // loadMore run again.
                    isLastPage = true
                    hasMore.value = false
                    // An empty page after items were loaded leaves isEmpty false.
                    isEmpty.value = credits.value.isEmpty()
                } else {
                    page++
                    credits.value = credits.value + data.credits
                }
                isLoadingMore.value = false
            },
            onFail = { e ->
                isLoadingMore.value = false
            }
        )
    }
}
