/*
 * Keeps the user's subscription status in three state flows, mirrors it into SPUtils preferences,
 * and loads the user's Google or Facebook account bindings. checkSubscriptionStatus fetches the
 * status with the stored bearer token and passes it to applyStatus. applyStatus updates the flows,
 * persists them through saveStatus and tells UserRepository whether the user counts as subscribed.
 * reload restores only the status and active flag from preferences, and resetSubscription clears
 * both storage and flows. bindAccount may switch the signed-in user, then refreshes credits and
 * the binding list.
 */
package com.cynorel.faceflare.data.repository

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.model.BindAccountData
import com.cynorel.faceflare.data.model.BindAccountRequest
import com.cynorel.faceflare.data.model.BindingInfo
import com.cynorel.faceflare.data.model.UserCredentials
import com.cynorel.faceflare.utils.DeviceUtil
import com.cynorel.faceflare.data.model.SubscriptionDetails
import com.cynorel.faceflare.data.model.SubscriptionStatusData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.network.ApiClient
import app.network.FaceFlareApi
import timber.log.Timber

/** The name that UserManager and the subscription screens use. */
typealias SubscriptionRepository2 = SubscriptionRepository

object SubscriptionRepository {
    private const val TAG = "SubscriptionRepository"
    private const val STATUS_KEY = "subscription_status"
    private const val PRODUCT_ID_KEY = "subscription_product_id"
    private const val EXPIRY_TIME_KEY = "subscription_expiry_time"
    private const val LAST_CHECK_TIME_KEY = "subscription_last_check_time"

    /**
     * Starts as "inactive" until reload or a successful check; "active" and "paused" are the only
     * values the code treats as active.
     */
    private val statusState = MutableStateFlow("inactive")
    val statusFlow: StateFlow<String> = statusState.asStateFlow()
    private val detailsState = MutableStateFlow<SubscriptionDetails?>(null)
    val detailsFlow: StateFlow<SubscriptionDetails?> = detailsState.asStateFlow()
    private val activeState = MutableStateFlow(false)
    val activeFlow: StateFlow<Boolean> = activeState.asStateFlow()

    /**
     * Built on first use, so ApiClient is not touched until the first network call.
     */
    val apiService: FaceFlareApi by lazy { ApiClient.createService(FaceFlareApi::class.java) }
    /**
     * These getters read the current flow values without collecting.
     */
    val subscriptionDetails: SubscriptionDetails? get() = detailsState.value
    val status: String get() = statusState.value
    val isActive: Boolean get() = activeState.value

    fun reload() {
        Timber.tag(TAG).d("重新加载本地缓存")
        loadCachedStatus()
    }

    /**
     * Only the status and the derived active flag come from storage; product id and expiry are
     * read just for the log line, and detailsState keeps whatever it held. Example: a stored
     * "paused" gives status "paused" and active true, while a missing key falls back to "inactive"
     * and false.
     */
    private fun loadCachedStatus() {
        val cachedStatus = SPUtils.getInstance().getString(STATUS_KEY, "inactive")
        val productId = SPUtils.getInstance().getString(PRODUCT_ID_KEY, "")
        val expiryTime = SPUtils.getInstance().getString(EXPIRY_TIME_KEY, "")
        statusState.value = cachedStatus
        activeState.value = cachedStatus == "active" || cachedStatus == "paused"
        Timber.tag(TAG).v("加载本地订阅状态: status=$cachedStatus, productId=$productId, expiryTime=$expiryTime")
    }

    /**
     * Every save stamps the last-check time that isCheckStale reads. When the response has no
     * subscription object, the product id and expiry keys are removed so values from an earlier
     * subscription do not survive.
     */
    private fun saveStatus(subscription: SubscriptionStatusData) {
        val spUtils = SPUtils.getInstance()
        spUtils.put(STATUS_KEY, subscription.status)
        spUtils.put(LAST_CHECK_TIME_KEY, System.currentTimeMillis())
        subscription.subscription?.let {
            spUtils.put(PRODUCT_ID_KEY, it.product_id)
            spUtils.put(EXPIRY_TIME_KEY, it.expiry_time)
        } ?: spUtils.remove(PRODUCT_ID_KEY).apply { spUtils.remove(EXPIRY_TIME_KEY) }
    }

    private fun applyStatus(data: SubscriptionStatusData) {
        statusState.value = data.status
        detailsState.value = data.subscription
        // The same boolean goes to activeState and to UserRepository, so both agree on what counts
        // as subscribed.
        val active = data.status == "active" || data.status == "paused"
        activeState.value = active
        saveStatus(data)
        UserRepository.updateSubscriptionStatus(active)
        Timber.tag(TAG).d("更新订阅状态：${data.status}")
    }

    /**
     * With no token, or an empty one, this returns a failure without any network call. A failed
     * response becomes an ApiException, which the catch turns into a failure along with any
     * network error. A success with null data is also a failure and leaves every flow untouched.
     */
    suspend fun checkSubscriptionStatus(): Result<SubscriptionStatusData> = try {
        val token = UserRepository.getToken()?.takeIf { it.isNotEmpty() } ?: return Result.failure(Exception("用户未登录或Token为空"))
        Timber.tag(TAG).v("开始检查用户订阅状态")
        val response = apiService.getSubscriptionStatus("Bearer $token")
        if (!response.isFail) {
            response.data?.let {
                applyStatus(it)
                Timber.tag(TAG).d("订阅状态检查成功：${it.status}")
                Result.success(it)
            } ?: run {
                Timber.tag(TAG).w("订阅状态数据为空")
                // This return exits the whole function with the failure, not just the run block.
                return Result.failure(Exception("订阅状态数据为空"))
            }
        } else {
            throw ApiException(response)
        }
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "订阅状态检查失败")
        Result.failure(e)
    }

    /**
     * Compares the milliseconds elapsed since the last saved check against maxAgeMillis, which
     * defaults to 300000 (five minutes). Example: a check saved at T and asked at T+400000 gives
     * 400000 > 300000, so it is stale. With no saved check, lastCheck is 0, so the elapsed time is
     * the whole current clock value and the check counts as stale. An age of exactly maxAgeMillis
     * is not stale.
     */
    fun isCheckStale(maxAgeMillis: Long = 300000L): Boolean {
        val lastCheck = SPUtils.getInstance().getLong(LAST_CHECK_TIME_KEY, 0L)
        return System.currentTimeMillis() - lastCheck > maxAgeMillis
    }

    /**
     * Removing all four keys makes a later reload fall back to "inactive". Unlike applyStatus,
     * this does not notify UserRepository.
     */
    fun resetSubscription() {
        val spUtils = SPUtils.getInstance()
        spUtils.remove(STATUS_KEY)
        spUtils.remove(PRODUCT_ID_KEY)
        spUtils.remove(EXPIRY_TIME_KEY)
        spUtils.remove(LAST_CHECK_TIME_KEY)
        statusState.value = "inactive"
        detailsState.value = null
        activeState.value = false
        Timber.tag(TAG).d("已重置订阅信息")
    }

    /* ---------- 账号绑定 (Google / Facebook) ---------- */

    private val bindingState = MutableStateFlow<List<BindingInfo>>(emptyList())
    /**
     * Starts empty and changes only when loadUserBindings gets a response that is not marked
     * failed.
     */
    val bindingInfoList: StateFlow<List<BindingInfo>> = bindingState.asStateFlow()

    /**
     * Binds a Google (idToken) or Facebook (accessToken) account to the signed-in user. When the
     * server answers with a token and user (the account was bound to another user), that user is
     * signed in instead. Credits and bindings are reloaded afterwards.
     */
    suspend fun bindAccount(
        context: Context,
        provider: String,
        idToken: String? = null,
        accessToken: String? = null
    ): Result<BindAccountData> = try {
        val token = UserRepository.getToken()?.takeIf { it.isNotEmpty() } ?: return Result.failure(Exception("用户未登录或Token为空"))
        val request = BindAccountRequest(provider, idToken, accessToken, DeviceUtil.getDeviceId(context))
        val response = apiService.bindAccount("Bearer $token", request)
        val data = response.data
        // Null data is treated like a failed response; both reach the catch as an ApiException.
        if (response.isFail || data == null) throw ApiException(response)
        if (data.token != null && data.user != null) {
            // Switching the login first means loadUserBindings, which reads the token again,
            // queries the bindings of the user now signed in.
            UserRepository.handleLoginSuccess(UserCredentials(data.token, data.user))
        }
        // An exception thrown here reaches the catch below, so the result is a failure even after
        // the server accepted the binding.
        CreditsRepository.refreshCredits()
        loadUserBindings(context)
        Result.success(data)
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "账号绑定失败")
        Result.failure(e)
    }

    /** Loads the signed-in user's account bindings into [bindingInfoList]; failures keep the old list. */
    suspend fun loadUserBindings(context: Context) {
        // Without a token this returns quietly and keeps the current list.
        val token = UserRepository.getToken()?.takeIf { it.isNotEmpty() } ?: return
        try {
            val response = apiService.getBindingStatus("Bearer $token", DeviceUtil.getDeviceId(context))
            if (response.isFail) throw ApiException(response)
            // Missing data or bindings replace the list with an empty one; only exceptions keep
            // the old list.
            bindingState.value = response.data?.bindings.orEmpty()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "加载绑定信息失败")
        }
    }
}
