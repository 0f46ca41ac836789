/*
 * Keeps the signed-in account's session in one place: it mirrors the user record, subscription
 * flag and credit balance into SPUtils preferences, keeps the token through TokenManager, and
 * exposes the live values as read-only StateFlows. A session starts in one of three ways: from
 * storage via initialize or loadSessionFromStorage, from an anonymous device sign-in in
 * performAnonymousLogin, or from credentials passed to handleLoginSuccess. clearSession undoes
 * both the stored and the in-memory state. Network calls send the stored token as a Bearer header,
 * and their results flow back through updateSubscriptionStatus and the restriction flows. Wherever
 * a balance is written, the credits flow gets the stored balance minus CreditReservation's
 * reserved amount.
 */
package com.cynorel.faceflare.data.repository

import android.content.Context
import android.os.Build
import android.os.SystemClock
import com.blankj.utilcode.util.SPUtils
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.manager.PendingBillingOrders
import com.cynorel.faceflare.data.manager.TokenManager
import com.cynorel.faceflare.data.model.AccountStatusData
import com.cynorel.faceflare.data.model.AnonymousSignInRequest
import com.cynorel.faceflare.data.model.ApiResponse
import com.cynorel.faceflare.data.model.SubscriptionStatusData
import com.cynorel.faceflare.data.model.User
import com.cynorel.faceflare.data.model.UserCredentials
import com.cynorel.faceflare.utils.DeviceUtil
import com.cynorel.faceflare.widget.player.PlayerHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLog
import app.network.ApiClient
import app.network.FaceFlareApi

object UserRepository {
    private const val TAG = "UserRepository"
    
    // User data storage keys
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_UUID = "user_uuid"
    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_USERNAME = "user_username"
    private const val KEY_USER_NICKNAME = "user_nickname"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"
    private const val KEY_IS_SUBSCRIBED = "is_subscribed"
    private const val KEY_USER_CREDITS = "user_credits"
    
    // API service
    @get:JvmName("lazyApiService") private val apiService: FaceFlareApi by lazy {
        createApiService()
    }
    /**
     * Serializes performAnonymousLogin so concurrent callers cannot start two sign-ins; a caller
     * that waits then sees the session the first one stored.
     */
    private val loginMutex = Mutex()
    
    private val _userFlow = MutableStateFlow<User?>(null)
    val userFlow: StateFlow<User?> = _userFlow.asStateFlow()
    private val _tokenFlow = MutableStateFlow<String?>(null)
    val tokenFlow: StateFlow<String?> = _tokenFlow.asStateFlow()
    private val _loggedInFlow = MutableStateFlow(false)
    val loggedInFlow: StateFlow<Boolean> = _loggedInFlow.asStateFlow()
    /**
     * Moves Idle, then Loading, then Success or Error during anonymous sign-in. Success is also
     * set when a session is restored or handed over, and clearSession returns it to Idle.
     */
    private val _authState = MutableStateFlow<RecordState>(RecordState.Idle)
    val authStateFlow: StateFlow<RecordState> = _authState.asStateFlow()
    private val _creditsFlow = MutableStateFlow(0)
    val creditsFlow: StateFlow<Int> = _creditsFlow.asStateFlow()

    /** 账号是否因地区/限制被封禁 */
    private val _restrictionFlow = MutableStateFlow(false)
    val restrictionFlow: StateFlow<Boolean> = _restrictionFlow.asStateFlow()
    /**
     * Set only by refreshAccountRestriction: null while not blocked, "region" when the server
     * gives that reason, and "account" for any other reason.
     */
    private val _restrictionReasonFlow = MutableStateFlow<String?>(null) // "region" | "account" | null
    val restrictionReasonFlow: StateFlow<String?> = _restrictionReasonFlow.asStateFlow()
    /**
     * Elapsed-realtime timestamp of the last successful account-status fetch, used to throttle
     * refreshAccountRestriction; 0 means none has been recorded since start or the last
     * clearSession.
     */
    private var lastRefreshTime = 0L

    /**
     * 创建API服务实例
     */
    private fun createApiService(): FaceFlareApi {
        return ApiClient.createService(FaceFlareApi::class.java)
    }
    
    /**
     * 保存用户信息到本地存储
     */
    fun saveUserToPreferences(user: User) {
        // Null optional fields are removed rather than skipped, so an email or name left by an
        // earlier account does not survive a save for a user without one. The in-memory user flow
        // is not touched here; setCurrentUser and the login paths set it.
        SPUtils.getInstance().apply {
            put(KEY_USER_ID, user.id)
            put(KEY_USER_UUID, user.uuid)
            user.email?.let { put(KEY_USER_EMAIL, it) } ?: also { remove(KEY_USER_EMAIL) }
            user.username?.let { put(KEY_USER_USERNAME, it) } ?: also { remove(KEY_USER_USERNAME) }
            user.nickname?.let { put(KEY_USER_NICKNAME, it) } ?: also { remove(KEY_USER_NICKNAME) }
            put(KEY_IS_SUBSCRIBED, user.isSubscribed)
            put(KEY_USER_CREDITS, user.credits)
        }
        // Example: stored credits of 100 with 30 reserved give a visible balance of 70.
        _creditsFlow.value = user.credits - CreditReservation.getReservedCredits()
    }
    
    /**
     * 保存用户凭据信息
     */
    fun saveCredentials(credentials: UserCredentials) {
        // Only the logged-in flag is written here; callers store the token separately through
        // TokenManager, and isLoggedIn needs both.
        SPUtils.getInstance().put(KEY_IS_LOGGED_IN, true)
        saveUserToPreferences(credentials.user)
    }
    
    /**
     * 更新订阅状态
     */
    fun updateSubscriptionStatus(isSubscribed: Boolean) {
        val currentUser = _userFlow.value
        // Without a user in memory nothing is written, so the stored flag keeps its old value.
        if (currentUser != null) {
            val updatedUser = currentUser.copy(isSubscribed = isSubscribed)
            _userFlow.value = updatedUser
            SPUtils.getInstance().put(KEY_IS_SUBSCRIBED, isSubscribed)
            AppLog.tag(TAG).d("已更新用户订阅状态: $isSubscribed")
        } else {
            AppLog.tag(TAG).w("用户信息为空，无法更新订阅状态")
        }
    }
    
    /**
     * 设置当前用户信息
     */
    fun setCurrentUser(user: User) {
        _userFlow.value = user
        saveUserToPreferences(user)
    }
    
    /**
     * 更新用户积分
     */
    fun updateCredits(credits: Int, reason: String = "") {
        // Both branches persist the raw balance and publish it minus reservations; only the
        // in-memory user copy depends on a user being loaded.
        val currentUser = _userFlow.value
        if (currentUser != null) {
            val updatedUser = currentUser.copy(credits = credits)
            _userFlow.value = updatedUser
            _creditsFlow.value = credits - CreditReservation.getReservedCredits()
            SPUtils.getInstance().put(KEY_USER_CREDITS, credits)
            AppLog.tag(TAG).d("已更新用户积分: $credits")
        } else {
            AppLog.tag(TAG).w("用户信息为空，无法更新积分")
            _creditsFlow.value = credits - CreditReservation.getReservedCredits()
            SPUtils.getInstance().put(KEY_USER_CREDITS, credits)
        }
    }
    
    /**
     * Returns the balance after reservations, not the raw stored value.
     */
    fun getCredits(): Int {
        return _creditsFlow.value
    }

    /**
     * 登录成功后统一处理登录态状态
     */
    fun handleLoginSuccess(userCredentials: UserCredentials) {
        // 若切换到新 uuid 账号，处理上一账号的待核销订单缓存
        val previousUuid = getUserUuid()
        // previousUuid was read before saveCredentials overwrites the stored uuid; reading it
        // afterwards would always match the new account.
        val newUuid = userCredentials.user.uuid
        // A blank previous uuid means there was no earlier account, so a first login skips the
        // migration; logging in again with the same uuid skips it too.
        if (!previousUuid.isNullOrBlank() && previousUuid != newUuid) {
            PendingBillingOrders.migrateLegacyKeys()
            AppLog.tag(TAG).d("检测到账号切换：$previousUuid -> $newUuid，已迁移待核销订单缓存")
        }
        // Preferences and the token are written before the flows change, so a collector reacting
        // to the logged-in flag already finds the stored uuid, flag and token.
        saveCredentials(userCredentials)
        TokenManager.saveToken(userCredentials.token)
        _userFlow.value = userCredentials.user
        _tokenFlow.value = userCredentials.token
        _loggedInFlow.value = true
        _authState.value = RecordState.Success
        AnalyticsManager.setUserId(userCredentials.user.uuid)
        AppLog.tag(TAG).d("已处理登录成功状态: uuid=${userCredentials.user.uuid}")
    }


    /**
     * 用户订阅状态检查
     * 调用后台接口获取用户的实际订阅状态
     */
    suspend fun checkSubscriptionStatus(): Result<SubscriptionStatusData> {
        return try {
            val token = getToken()
            // This return leaves the try directly. The ApiException below is caught by the catch
            // and turned into a failure like any other error.
            if (token.isNullOrEmpty()) {
                return Result.failure(Exception("用户未登录或Token为空"))
            }

            AppLog.tag(TAG).d("开始检查订阅状态")
            val response = getApiService().getSubscriptionStatus("Bearer $token")

            if (response.isFail()) {
                throw ApiException(response)
            }

            val subscriptionData = response.data
            if (subscriptionData != null) {
                val status = subscriptionData.status
                // active 与 paused 均视为已订阅
                val isActive = status == "active" || status == "paused"
                // If no user is loaded, the status is not stored, yet the call still reports
                // success.
                updateSubscriptionStatus(isActive)
                AppLog.tag(TAG).d("订阅状态检查成功: ${subscriptionData.status}")
                Result.success(subscriptionData)
            } else {
                AppLog.tag(TAG).w("订阅状态数据为空")
                Result.failure(Exception("订阅状态数据为空"))
            }

        } catch (e: Exception) {
            AppLog.tag(TAG).d("检查订阅状态失败: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * 清除用户数据（登出）
     */
    fun clearUserData() {
        // Only persisted data and the token are removed; the flows keep their values until
        // clearSession resets them.
        SPUtils.getInstance().apply {
            remove(KEY_USER_ID)
            remove(KEY_USER_UUID)
            remove(KEY_USER_EMAIL)
            remove(KEY_USER_USERNAME)
            remove(KEY_USER_NICKNAME)
            remove(KEY_IS_LOGGED_IN)
            remove(KEY_IS_SUBSCRIBED)
            remove(KEY_USER_CREDITS)
        }
        // 清除Token
        TokenManager.clearToken()
    }

    suspend fun fetchAccountStatus(): AccountStatusData? {
        val token = getToken()
        // Null covers three cases callers cannot tell apart: no token, a failed call, and a
        // response without data.
        if (token.isNullOrEmpty()) return null
        return try {
            val response = getApiService().getAccountStatus("Bearer $token")
            if (response.isFail()) {
                throw ApiException(response)
            }
            response.data
        } catch (e: Exception) {
            AppLog.tag(TAG).d("Refresh account status failed: ${e.message}")
            null
        }
    }
    
    /**
     * 获取API服务实例
     */
    fun getApiService(): FaceFlareApi = apiService
    
    /**
     * 检查用户是否已订阅
     */
    fun isSubscribed(): Boolean {
        // Reads the persisted flag, which updateSubscriptionStatus writes only while a user is
        // loaded.
        return SPUtils.getInstance().getBoolean(KEY_IS_SUBSCRIBED, false)
    }
    
    /**
     * 获取用户Token
     */
    fun getToken(): String? = TokenManager.getToken()

    fun getUserUuid(): String? {
        return SPUtils.getInstance().getString(KEY_USER_UUID, null)
    }
    
    fun initialize() {
        AppLog.tag(TAG).d("会话仓库启动")
        loadSessionFromStorage()
    }

    private fun isAccountRestricted(status: String?): Boolean {
        // A null or blank status counts as not restricted, and "active" in any letter case is the
        // only other unrestricted value, so "suspended" returns true.
        return !status.isNullOrBlank() && !status.equals("active", ignoreCase = true)
    }

    fun isLoggedIn(): Boolean {
        val userUuid = SPUtils.getInstance().getString(KEY_USER_UUID, "")
        val isLoggedInFlag = SPUtils.getInstance().getBoolean(KEY_IS_LOGGED_IN, false)
        val hasValidToken = TokenManager.hasValidToken()
        // All three must hold: a valid token according to TokenManager, a non-empty stored uuid
        // and the stored logged-in flag.
        return hasValidToken && userUuid.let { it.isNotEmpty() && isLoggedInFlag }
    }
    
    fun loadSessionFromStorage() {
        val token = TokenManager.getToken()
        val userId = SPUtils.getInstance().getInt(KEY_USER_ID, 0)
        val userUuid = SPUtils.getInstance().getString(KEY_USER_UUID, "")
        val userEmail = SPUtils.getInstance().getString(KEY_USER_EMAIL, null)
        val userUsername = SPUtils.getInstance().getString(KEY_USER_USERNAME, null)
        val userNickname = SPUtils.getInstance().getString(KEY_USER_NICKNAME, null)
        val isLoggedIn = SPUtils.getInstance().getBoolean(KEY_IS_LOGGED_IN, false)
        val isSubscribed = SPUtils.getInstance().getBoolean(KEY_IS_SUBSCRIBED, false)
        val userCredits = SPUtils.getInstance().getInt(KEY_USER_CREDITS, 0)

        // Unlike isLoggedIn, this only checks that a token exists, not TokenManager.hasValidToken.
        // When the check fails, the flows are left as they were rather than reset.
        val isValidSession = token != null && userUuid.let { it.isNotEmpty() && isLoggedIn }
        if (!isValidSession) return
        val user = User(
            id = userId,
            uuid = userUuid,
            email = userEmail,
            username = userUsername,
            nickname = userNickname,
            isSubscribed = isSubscribed,
            credits = userCredits
        )
        _userFlow.value = user
        _tokenFlow.value = token
        _loggedInFlow.value = true
        _creditsFlow.value = userCredits - CreditReservation.getReservedCredits()
        _authState.value = RecordState.Success
        AppLog.tag(TAG).d("用户登录成功")
    }

    fun clearSession() {
        AppLog.tag(TAG).d("清除会话状态")
        // Stops the shared player before data is cleared. Afterwards every flow, the restriction
        // state and the refresh throttle look as they do at a fresh start.
        PlayerHolder.clear()
        clearUserData()
        _restrictionFlow.value = false
        _restrictionReasonFlow.value = null
        // Resetting the timestamp lets the next session's first restriction refresh run without
        // waiting out the throttle.
        lastRefreshTime = 0L
        _userFlow.value = null
        _tokenFlow.value = null
        _loggedInFlow.value = false
        _creditsFlow.value = 0
        _authState.value = RecordState.Idle
    }

    suspend fun performAnonymousLogin(context: Context): Result<UserCredentials> {
        return loginMutex.withLock {
            // A caller that was blocked on the mutex lands here once the first sign-in has stored
            // its session. If the user flow is still empty, for example because storage was never
            // loaded, it signs in again instead of returning.
            if (isLoggedIn()) {
                val token = getToken()
                val cachedUser = _userFlow.value
                if (!token.isNullOrEmpty() && cachedUser != null) {
                    AppLog.tag(TAG).d("已存在可用登录态，跳过匿名登录")
                    return@withLock Result.success(UserCredentials(token = token, user = cachedUser))
                }
            }
            try {
                _authState.value = RecordState.Loading
                AppLog.tag(TAG).d("开始匿名登录")
                val deviceId = DeviceUtil.getDeviceId(context)
                val deviceName = Build.MODEL
                AppLog.tag(TAG).d("设备指纹: $deviceId, 设备名称: $deviceName")
                // The platform string is fixed to "android", and Build.MODEL supplies the device
                // name.
                val request = AnonymousSignInRequest(deviceId, deviceName, "android")
                val response = getApiService().signInAnonymously(request)
                if (response.isFail()) {
                    throw ApiException(response)
                }
                val credentials = response.data
                if (credentials != null) {
                    // Preferences are written first, and the token reaches TokenManager only after
                    // the flows already report success.
                    saveCredentials(credentials)
                    _userFlow.value = credentials.user
                    _tokenFlow.value = credentials.token
                    _loggedInFlow.value = true
                    _authState.value = RecordState.Success
                    TokenManager.saveToken(credentials.token)
                    AnalyticsManager.setUserId(credentials.user.uuid)
                    val userProperties = mutableMapOf<String, Any>(
                        "is_subscribed" to credentials.user.isSubscribed,
                        "user_credits" to credentials.user.credits
                    )
                    // Email and name go in only when present, because the map holds non-null Any
                    // values.
                    credentials.user.email?.let { userProperties["email"] = it }
                    credentials.user.username?.let { userProperties["name"] = it } 
                    AnalyticsManager.identifyUser(credentials.user.uuid, userProperties)
                    AnalyticsManager.trackNamedEvent("user_login", mapOf("user_id" to credentials.user.uuid))
                    AppLog.tag(TAG).d("匿名登录成功，用户ID: ${credentials.user.uuid}")
                    Result.success(credentials)
                } else {
                    _authState.value = RecordState.Error("登录响应数据为空")
                    Result.failure(Exception("登录响应数据为空"))
                }
            } catch (e: Exception) {
                AppLog.tag(TAG).d("匿名登录失败: ${e.message}")
                _authState.value = RecordState.Error(e.message ?: "登录失败")
                Result.failure(e)
            }
        }
    }

    suspend fun refreshAccountRestriction(force: Boolean = false): Boolean? {
        if (!isLoggedIn()) return null
        val now = SystemClock.elapsedRealtime()
        // Throttle example: with the last fetch at 10,000 ms and now at 11,000 ms, 1,000 is below
        // 1,500, so the cached flag is returned without a network call; force skips this check.
        if (!force && now - lastRefreshTime < 1500) {
            return _restrictionFlow.value
        }
        // A failed fetch returns null and leaves lastRefreshTime unchanged, so the next call
        // retries at once.
        val statusData = fetchAccountStatus() ?: return null
        lastRefreshTime = now
        val isBlocked = isAccountRestricted(statusData.status)
        _restrictionFlow.value = isBlocked
        // Any restriction reason other than "region" is reported as "account".
        _restrictionReasonFlow.value = when {
            !isBlocked -> null
            statusData.reason == "region" -> "region"
            else -> "account"
        }
        return isBlocked
    }
}
