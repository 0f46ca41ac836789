/*
 * Runs the subscription purchase flow: it loads plans from the API into StateFlows for the UI,
 * starts a checkout, and later syncs the resulting order to learn whether it became active. Plans
 * load once when the view model is constructed, and a default plan is picked unless one is already
 * selected. createCheckout saves the returned order number as the current user's pending
 * subscription order, so syncSubscriptionOrder can find it later without being given an id. An
 * active sync saves null as the pending order. Every failure is logged and its message is pushed
 * into the error flow.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.manager.PendingBillingOrders
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.BillingSyncRequest
import com.cynorel.faceflare.data.model.SubscriptionCheckoutRequest
import com.cynorel.faceflare.data.model.SubscriptionProduct
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.network.ApiClient
import app.network.FaceFlareApi
import timber.log.Timber
import util.requireData

class SubscribeViewModel : BaseViewModel() {
    companion object {
        /**
         * Sent as the return URL in every checkout request.
         */
        const val SUBSCRIPTION_RETURN_URL = "beauto://subscription-return"
    }

    private val TAG = "SubscribeViewModel"

    /**
     * Created on first use, which in practice is the product load started from init.
     */
    private val apiService: FaceFlareApi by lazy { ApiClient.createService(FaceFlareApi::class.java) }
    
    private val _products = MutableStateFlow<List<SubscriptionProduct>>(emptyList())
    val products: StateFlow<List<SubscriptionProduct>> = _products.asStateFlow()
    
    /**
     * Stays null until a load picks a default or the UI calls selectSlug.
     */
    private val _selectedSlug = MutableStateFlow<String?>(null)
    val selectedSlug: StateFlow<String?> = _selectedSlug.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Only startProcessing and clearProcessing change this flag; none of the network calls here
     * touch it.
     */
    private val _processing = MutableStateFlow(false)
    val processing: StateFlow<Boolean> = _processing.asStateFlow()
    
    init {
        loadSubscriptionProducts()
    }

    fun clearProcessing() { _processing.value = false }

    fun startProcessing() { _processing.value = true }

    fun selectSlug(slug: String) { _selectedSlug.value = slug }

    /**
     * The order is keyed by the current user id, so each user has their own pending order.
     */
    private fun storeToken(orderId: String?) {
        PendingBillingOrders.savePendingSubscriptionOrder(orderId, UserManager.getUserId())
    }

    // An explicit order id wins unless it was discarded; otherwise fall back to the user's pending order.
    private fun resolveToken(orderId: String?): String? {
        // A blank id counts as absent, so "" or "  " falls through to the pending-order lookup.
        val explicit = orderId?.takeIf(String::isNotBlank)
        if (explicit != null) {
            // A discarded explicit id yields null and does not fall back to the pending order.
            if (PendingBillingOrders.isDiscarded(explicit)) return null
            return explicit
        }

        return PendingBillingOrders.getPendingSubscriptionOrderId(UserManager.getUserId())
    }

    fun loadSubscriptionProducts() {
        launchWithErrorHandler(
            {
                _error.value = null
                val response = apiService.getSubscriptionProducts()
                // Turning a failed response into an exception sends it to onLoadProductsError.
                if (response.isFail()) {
                    throw ApiException(response)
                }
                // Yearly plans first, then by price.
                val products = response.data.requireData()
                    .sortedWith(compareBy<SubscriptionProduct> { it.interval != "year" }.thenBy { it.amount })
                // For example, monthly at 9.99 plus yearly plans at 59.99 and 39.99 sort to yearly
                // 39.99, yearly 59.99, monthly 9.99. The sort puts false before true, so yearly
                // plans come first.
                _products.value = products
                // A reload keeps the user's selection. With no yearly plan, the first product is
                // chosen. An empty list leaves the selection null.
                if (_selectedSlug.value == null) {
                    _selectedSlug.value = products.firstOrNull { it.interval == "year" }?.slug
                        ?: products.firstOrNull()?.slug
                }
            },
            catch = ::onLoadProductsError,
        )
    }

    private fun onLoadProductsError(throwable: Throwable) {
        Timber.tag(TAG).e(throwable, "Failed to load subscription products")
        // Clearing the list stops the UI from showing stale plans next to the error.
        _products.value = emptyList()
        _error.value = throwable.message ?: "Failed to load subscriptions"
    }

    fun syncSubscriptionOrder(orderId: String? = null, onComplete: ((Boolean) -> Unit)? = null) {
        val token = resolveToken(orderId)
        // With no order to sync, the callback gets false and no request is made.
        if (token.isNullOrBlank()) {
            onComplete?.invoke(false)
            return
        }
        launchWithErrorHandler(
            {
                _error.value = null
                // A missing or empty access token throws, so the caller learns of it through
                // onSyncError.
                val accessToken = UserManager.getAccessToken()
                    ?.takeIf(String::isNotEmpty)
                    ?: throw IllegalStateException("Please sign in first")
                val authToken = "Bearer $accessToken"
                val response = apiService.syncSubscriptions(
                    token = authToken,
                    request = BillingSyncRequest(token),
                )
                if (response.isFail()) {
                    throw ApiException(response)
                }
                val sync = response.data
                // Any one of these signals counts as active. If the response has no data, every
                // check is false and the order is treated as inactive.
                val active = sync?.fulfilled == true
                        || sync?.status == "active"
                        || sync?.status == "paid"
                        || sync?.status == "trialing"
                        || sync?.alreadyActive == true
                if (active) {
                    // The pending order is kept unless the sync is active, so a later call can
                    // retry it.
                    storeToken(null)
                }
                Timber.tag(TAG).i(
                    "Sync subscription order=${sync?.orderNo} status=${sync?.status} credited=${sync?.credited}",
                )
                onComplete?.invoke(active)
            },
            catch = { onSyncError(token, onComplete, it) },
        )
    }

    /**
     * Logs the token that was actually synced, which may be the stored pending order rather than
     * the id passed in.
     */
    private fun onSyncError(
        orderId: String,
        onComplete: ((Boolean) -> Unit)?,
        throwable: Throwable,
    ) {
        Timber.tag(TAG).e(throwable, "Sync subscription failed order=$orderId")
        _error.value = throwable.message ?: "Failed to sync subscription"
        onComplete?.invoke(false)
    }

    fun createCheckout(product: SubscriptionProduct, onSuccess: (String) -> Unit) {
        launchWithErrorHandler(
            {
                _error.value = null
                val token = UserManager.getAccessToken()
                    ?.takeIf(String::isNotEmpty)
                    ?: throw IllegalStateException("Please sign in first")
                val authToken = "Bearer $token"
                val response = apiService.createSubscriptionCheckout(
                    token = authToken,
                    request = SubscriptionCheckoutRequest(
                        product.slug,
                        SUBSCRIPTION_RETURN_URL,
                    ),
                )
                if (response.isFail()) {
                    throw ApiException(response)
                }
                val data = response.data
                val checkoutUrl = data?.checkoutUrl?.takeIf(String::isNotBlank)
                val orderNo = data?.orderNo?.takeIf(String::isNotBlank)
                // Both values are required. Checking them before storeToken stops an incomplete
                // response from overwriting the pending order.
                if (checkoutUrl == null || orderNo == null) {
                    throw IllegalStateException("Checkout response is incomplete")
                }
                // Saved before onSuccess opens the checkout, so a sync after returning can find
                // the order without an id.
                storeToken(orderNo)
                Timber.tag(TAG).i("Subscription checkout created orderNo=$orderNo")
                onSuccess(checkoutUrl)
            },
            catch = ::onCheckoutError,
        )
    }

    /**
     * Unlike a failed load, a failed checkout leaves the product list and selection unchanged.
     */
    private fun onCheckoutError(throwable: Throwable) {
        Timber.tag(TAG).e(throwable, "Subscription checkout failed")
        _error.value = throwable.message ?: "Failed to create subscription"
    }
}
