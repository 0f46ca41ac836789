/*
 * Runs the credit store: it loads products sorted by credit count, tracks the selected product
 * slug, starts a payment checkout and later confirms the resulting order with the server.
 * Read-only flows expose the state held in private mutable flows, and each network call clears the
 * error message before it starts. A checkout saves its order number as the current user's pending
 * order. syncPaymentOrder then uses a given order id, or that pending order, and clears the stored
 * order once the server reports it settled.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.manager.PendingBillingOrders
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.BillingSyncRequest
import com.cynorel.faceflare.data.model.CreditProduct
import com.cynorel.faceflare.data.model.PaymentCheckoutRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLog as Logger
import app.network.ApiClient
import app.network.FaceFlareApi
import util.orDefault

class CoinStoreViewModel : BaseViewModel() {
    companion object {
        const val PAYMENT_RETURN_URL = "beauto://payment-return"
    }

    private val TAG: String = "CoinStoreViewModel"

    /**
     * Built on first use, not when the view model is constructed.
     */
    private val apiService: FaceFlareApi by lazy {
        ApiClient.create(FaceFlareApi::class.java)
    }

    private val _creditProducts = MutableStateFlow<List<CreditProduct>>(emptyList())
    val creditProducts: StateFlow<List<CreditProduct>> = _creditProducts.asStateFlow()

    private val _selectedSlug = MutableStateFlow<String?>(null)
    val selectedSlug: StateFlow<String?> = _selectedSlug.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        // Loading at construction fills the list before the screen asks for anything.
        loadCreditProducts()
    }

    /**
     * onComplete receives true after the list and selection are set, or false after
     * onProductsLoadError has run.
     */
    fun loadCreditProducts(onComplete: ((Boolean) -> Unit)? = null) {
        launchSafe(block = {
            _errorMessage.value = null
            val result = apiService.getCreditProducts()
            if (result.isFail()) {
                // A failed result is thrown so the onError path handles it and empties the list.
                throw ApiException(result)
            }
            val products = result.data.orDefault().sortedBy { it.credits }
            _creditProducts.value = products
            if (_selectedSlug.value == null) {
                // The slug is filled only when nothing is selected, so a reload keeps the user's
                // choice. With credits 500 and 100, the sort gives 100 then 500, and the
                // 100-credit product's slug is chosen. An empty list leaves the slug null.
                _selectedSlug.value = products.firstOrNull()?.slug
            }
            onComplete?.invoke(true)
        }, onError = { onProductsLoadError(it); onComplete?.invoke(false) })
    }

    fun setSelectedSlug(slug: String) {
        // The slug is not checked against the loaded products.
        _selectedSlug.value = slug
    }

    fun syncPaymentOrder(
        preferredOrderId: String? = null,
        onComplete: ((Boolean) -> Unit)? = null,
    ) {
        val orderId = resolveOrderId(preferredOrderId)
        // When no order id is found, onComplete gets false and no request is made.
        if (orderId.isNullOrBlank()) {
            onComplete?.invoke(false)
            return
        }
        launchSafe(block = {
            _errorMessage.value = null
            val token = UserManager.getAccessToken()
            if (token.isNullOrEmpty()) {
                // Throwing sends the flow to onPaymentSyncError, which shows this message and
                // reports false.
                throw IllegalStateException("Please sign in first")
            }
            val result = apiService.syncPayments("Bearer $token", BillingSyncRequest(orderId))
            if (result.isFail()) {
                throw ApiException(result)
            }
            val data = result.data
            // The order counts as settled once it is fulfilled, paid or already paid
            val synced = data?.fulfilled == true || data?.status == "paid" || data?.alreadyPaid == true
            if (synced) {
                // The stored pending order is cleared only when the order is settled; otherwise
                // the stored order is left as it is.
                savePendingOrderId(null)
            }
            Logger.tag(TAG).d(
                "syncPaymentOrder: orderNo=${data?.orderNo}, status=${data?.status}, credited=${data?.credited}"
            )
            onComplete?.invoke(synced)
        }, onError = { error ->
            onPaymentSyncError(orderId, onComplete, error)
        })
    }

    fun createCheckout(product: CreditProduct, onSuccess: (String) -> Unit) {
        launchSafe(block = {
            _errorMessage.value = null
            val token = UserManager.getAccessToken()
            if (token.isNullOrEmpty()) {
                throw IllegalStateException("Please sign in first")
            }
            val result =
                apiService.createPaymentCheckout(
                    "Bearer $token",
                    PaymentCheckoutRequest(product.slug, PAYMENT_RETURN_URL)
                )
            if (result.isFail()) {
                throw ApiException(result)
            }
            val checkoutUrl = result.data?.checkoutUrl
            val orderNo = result.data?.orderNo
            if (checkoutUrl.isNullOrBlank() || orderNo.isNullOrBlank()) {
                // Both values are needed: the order number is stored for a later sync, and the URL
                // goes to onSuccess.
                throw IllegalStateException("Checkout response is incomplete")
            }
            savePendingOrderId(orderNo)
            Logger.tag(TAG).d("createCheckout: orderNo=$orderNo")
            onSuccess(checkoutUrl)
        }, onError = ::onCheckoutError)
    }

    private fun onProductsLoadError(error: Throwable) {
        Logger.tag(TAG).e(error, "loadCreditProducts error")
        // The list is emptied so products from an earlier load do not stay on screen with the
        // error.
        _creditProducts.value = emptyList()
        _errorMessage.value = error.message ?: "Failed to load products"
    }

    private fun onCheckoutError(error: Throwable) {
        Logger.tag(TAG).e(error, "createCheckout error")
        // On a checkout failure the product list and selection are left unchanged.
        _errorMessage.value = error.message ?: "Failed to create checkout"
    }

    private fun onPaymentSyncError(
        orderId: String,
        onComplete: ((Boolean) -> Unit)?,
        error: Throwable,
    ) {
        Logger.tag(TAG).e(error, "syncPaymentOrder error: orderId=$orderId")
        _errorMessage.value = error.message ?: "Failed to sync payment"
        onComplete?.invoke(false)
    }

    private fun savePendingOrderId(orderId: String?) {
        // The pending order is stored under the current user's id, so each user has their own
        // order.
        PendingBillingOrders.savePendingCreditOrder(orderId, UserManager.getUserId())
    }

    /**
     * A blank id counts as absent; for example, "  " falls through to the stored pending order. A
     * discarded id returns null without falling back to it.
     */
    private fun resolveOrderId(orderId: String?): String? {
        val normalizedOrderId = orderId?.takeIf { it.isNotBlank() }
        if (normalizedOrderId != null && PendingBillingOrders.isDiscarded(normalizedOrderId)) {
            return null
        }
        if (normalizedOrderId != null) return normalizedOrderId
        return PendingBillingOrders.takePendingCreditOrderId(UserManager.getUserId())
    }
}
