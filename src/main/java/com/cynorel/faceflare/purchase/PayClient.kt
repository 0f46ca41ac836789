/*
 * Wraps one lazily built Play Billing client in a singleton. Callers connect through
 * registerStateListener, query product details or owned purchases through suspend functions that
 * turn each async callback into a single resume, launch a purchase, then acknowledge or consume
 * it. The purchase outcome is not a return value: purchasesListener pushes unacknowledged
 * purchases into purchaseFlow and failed updates into billingErrors, while connectionState mirrors
 * setup and disconnect. These three flows are shared, exposed as mutable, and two of them are
 * cleared by resetFlows between purchases.
 */
package com.cynorel.faceflare.purchase

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.cynorel.App
import com.cynorel.faceflare.data.manager.UserManager
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging.AppLog

object PayClient {
    private const val TAG = "PayClient"
    /**
     * Set by setStateListener and registerStateListener and read back by getStateListener. Only
     * the listener passed to registerStateListener is captured by the connection wrapper and
     * called.
     */
    private var stateListener: BillingClientStateListener? = null

    /**
     * Null before setup finishes and after a disconnect. Otherwise it holds the last setup result,
     * which may be a non-OK code.
     */
    private val connectionState: MutableStateFlow<BillingResult?> = MutableStateFlow(null)
    /**
     * Holds the product ids and the purchase of the latest unacknowledged purchase. A StateFlow
     * keeps only its newest value, so a collector that is slow to read sees just the last purchase
     * written.
     */
    private val purchaseFlow: MutableStateFlow<Pair<List<String>, Purchase>?> = MutableStateFlow(null)
    /**
     * Last non-OK result delivered to purchasesListener, for example when the user cancels the
     * billing flow.
     */
    private val billingErrors: MutableStateFlow<BillingResult?> = MutableStateFlow(null)


    /**
     * Uses the application object rather than an Activity. Pending purchases must be enabled for
     * one-time products, or the library will not report purchases that are still being paid.
     */
    private fun createBillingClient(): BillingClient {
        return BillingClient
            .newBuilder(App.app)
            .setListener(purchasesListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    /**
     * SYNCHRONIZED means only one client is built even if it is first touched from several
     * threads. Every method reaches it through getBillingClient, so all of them share this
     * connection.
     */
    private val billingClientLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createBillingClient() }

    /**
     * This listener is declared after billingClientLazy. That works because the lazy block only
     * runs on first access, after the object has finished initializing.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, list ->
        AppLog.tag(TAG)
        Gson().toJson(billingResult)
        Gson().toJson(list)
        // On OK, each unacknowledged purchase in the list overwrites purchaseFlow in turn. For
        // example, with purchase A acknowledged and purchase B not, purchaseFlow becomes
        // (B.products, B). A null list emits nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            list?.forEach {
                if (!it.isAcknowledged()) {
                    purchaseFlow.value = it.products to it
                }
            }
        } else {
            billingErrors.value = billingResult
        }
    }

    /**
     * A StateFlow replays its current value to new collectors. Clearing both flows stops a new
     * purchase screen from reacting to an earlier purchase or error.
     */
    fun resetFlows() {
        purchaseFlow.value = null
        billingErrors.value = null
    }

    fun getBillingClient(): BillingClient = billingClientLazy

    fun getStateListener(): BillingClientStateListener? = stateListener

    /**
     * Returns the flow itself rather than a read-only view, so callers can also write to it.
     */
    fun getConnectionState(): MutableStateFlow<BillingResult?> {
        return connectionState
    }

    fun getBillingErrors(): MutableStateFlow<BillingResult?> {
        return billingErrors
    }

    fun getPurchaseFlow(): MutableStateFlow<Pair<List<String>, Purchase>?> {
        return purchaseFlow
    }

    /**
     * 消耗商品
     */
    suspend fun consumePurchase(purchase: Purchase) = suspendCancellableCoroutine<String> { cont ->
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // On OK the coroutine resumes with the consumed token. Otherwise it throws a
        // RuntimeException carrying the library's debug message. Consuming is what allows a
        // one-time product to be bought again.
        getBillingClient().consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    cont.resume(purchaseToken)
                } else {
                    cont.resumeWithException(RuntimeException("Failed to consume purchase: ${billingResult.debugMessage}"))
                }
            }
        })
        cont.invokeOnCancellation {

        }
    }

    /**
     * Only acts on purchases in the PURCHASED state. If the purchase is already acknowledged it
     * resumes with OK without calling the library. Otherwise it resumes with whatever response
     * code the acknowledge call reports, so failure shows up as a code rather than an exception.
     */
    suspend fun acknowledgePurchase(purchase: Purchase) = suspendCancellableCoroutine<Int> { cont ->
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                val params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                getBillingClient().acknowledgePurchase(params.build(),object :AcknowledgePurchaseResponseListener{
                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        cont.resume(billingResult.responseCode)
                    }
                })
            } else {
                cont.resume(BillingClient.BillingResponseCode.OK)
            }
        }
        cont.invokeOnCancellation {

        }
    }

    /**
     * True only after registerStateListener has started a connection and setup has succeeded, and
     * while that connection lasts.
     */
    fun isReady(): Boolean = getBillingClient().isReady()

    /**
     *发起购买flow
     */
    fun launchPurchaseFlow(activity: Activity, detail: ProductDetails): Int {
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(detail)
                    .build()
            )

        val userId = UserManager.getUserId()
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(userId.toString())
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        // Only the launch result comes back here. The real purchase result arrives later through
        // purchasesListener.
        val billingResult = getBillingClient().launchBillingFlow(activity, billingFlowParams)
        return billingResult.responseCode
    }

    /**
     * 包含offerToken
     */
    fun launchOfferPurchaseFlow(activity: Activity, detail: ProductDetails, sku: ProductDetails.SubscriptionOfferDetails): Int {
        // The offer token selects which base plan or offer of the subscription is bought.
        // Subscription purchases need it, unlike the plain launchPurchaseFlow.
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(detail)
                    .setOfferToken(sku.offerToken)
                    .build()
            )
        val userId = UserManager.getUserId()
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(userId.toString())
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        val billingResult = getBillingClient().launchBillingFlow(activity, billingFlowParams)
        return billingResult.responseCode
    }

    /**
     * 查询应用内商品
     */
    suspend fun queryProductDetails(productIds: List<String>) =
        suspendCancellableCoroutine<List<ProductDetails>> { cont ->

            val paramList = arrayListOf<QueryProductDetailsParams.Product>()
            // Every id is queried as an in-app product, so subscription ids will not be found
            // through this method.
            productIds.forEach {
                paramList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            }

            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(paramList)
                    .build()
            getBillingClient().queryProductDetailsAsync(queryProductDetailsParams)
            { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                    cont.resume(productDetailsList)
                } else {
                    cont.resumeWithException(RuntimeException("Failed to query product details: ${billingResult.debugMessage}"))
                }
            }
            cont.invokeOnCancellation {
            }
        }


    /**
     * 查询指定商品
     * 使用类型
     */
    suspend fun queryProductDetailsByType(productIds: List<String>, productType: String) =
        suspendCancellableCoroutine<List<ProductDetails>> { cont ->

            val paramList = arrayListOf<QueryProductDetailsParams.Product>()
            // Takes the product type from the caller. Unlike queryProductDetails, an OK result
            // with an empty list resumes normally with that empty list.
            productIds.forEach {
                paramList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(productType)
                        .build()
                )
            }

            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(paramList)
                    .build()
            getBillingClient().queryProductDetailsAsync(queryProductDetailsParams)
            { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppLog.tag(TAG)
                    runCatching {
                        Gson().toJson(productDetailsList)
                    }.getOrNull()
                    cont.resume(productDetailsList)
                } else {
                    AppLog.tag(TAG)
                    billingResult.debugMessage
                    cont.resumeWithException(RuntimeException("Failed to query product details: ${billingResult.debugMessage}"))
                }
            }
        }

    /**
     * 查询指定Subs
     */
    suspend fun querySubscriptionDetails(productId: String): ProductDetails? =
        suspendCancellableCoroutine<ProductDetails?> { cont ->
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                        )
                    )
                    .build()
            getBillingClient().queryProductDetailsAsync(queryProductDetailsParams)
            { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                    // Only the first returned detail is used. The query asks for one product id,
                    // so at most one result is expected.
                    cont.resume(productDetailsList[0])
                } else {
                    cont.resumeWithException(RuntimeException("Failed to query product details: ${billingResult.debugMessage}"))
                }
            }
            cont.invokeOnCancellation {
            }
        }

    /**
     * 查询指定类型的订单
     */
    suspend fun queryPurchases(
        productType:String
    ) = suspendCancellableCoroutine<List<Purchase>> { cont ->
        getBillingClient().queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build(), object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(
                    billingResult: BillingResult,
                    purchaseList: MutableList<Purchase>
                ) {
                    // Returns the library's list unchanged. The failure message carries the
                    // numeric response code instead of the debug message.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        cont.resume(purchaseList)
                    } else {
                        cont.resumeWithException(RuntimeException("query Purchases failed ${billingResult.responseCode}"))
                    }
                }
            })
    }

    /**
     * Any query failure is swallowed by runCatching, so this never throws. It keeps acknowledged
     * subscription purchases whose purchaseState equals 1 and maps them to their tokens.
     */
    suspend fun queryPurchaseIsExpired() {
        runCatching {
            queryPurchases(
                BillingClient.ProductType.SUBS
            )
        }
            .getOrNull()?.filter {
                it.isAcknowledged()
                        && it.purchaseState == 1
            }
            ?.map {
                it.purchaseToken
            }
    }

    /**
     * Only stores the reference. A connection that is already running keeps calling the listener
     * it was started with.
     */
    fun setStateListener(listener: BillingClientStateListener?) {
        stateListener = listener
    }

    fun registerStateListener(listener: BillingClientStateListener? = null) {
        stateListener = listener
        // The wrapper records the setup result in connectionState before forwarding it to the
        // listener. On disconnect the state goes back to null and nothing reconnects
        // automatically, so registerStateListener has to be called again.
        getBillingClient().startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                connectionState.value = billingResult
                listener?.onBillingSetupFinished(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                connectionState.value = null
                listener?.onBillingServiceDisconnected()
            }
        })
    }

}
