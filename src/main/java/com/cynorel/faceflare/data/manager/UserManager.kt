package com.cynorel.faceflare.data.manager

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.cynorel.faceflare.data.model.User
import com.cynorel.faceflare.data.model.UserCredentials
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.data.repository.RecordState
import com.cynorel.faceflare.data.repository.UserRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * User Manager
 * Manages user state, token, subscription status, etc.
 * Uses UserRepository for state management.
 */
object UserManager {

    private const val TAG = "UserManager"

    /**
     * Current user state Flow
     * Delegates to UserRepository.userFlow
     */
    val userFlow: StateFlow<User?> = UserRepository.userFlow

    /**
     * Token state Flow
     * Delegates to UserRepository.tokenFlow
     */
    val tokenFlow: StateFlow<String?> = UserRepository.tokenFlow

    /**
     * Logged-in state Flow
     * Delegates to UserRepository.loggedInFlow
     */
    val loggedInFlow: StateFlow<Boolean> = UserRepository.loggedInFlow

    /**
     * Subscription detail state Flow
     * Delegates to UserRepository.authStateFlow
     */
    val subscriptionStatusFlow: StateFlow<RecordState?> = UserRepository.authStateFlow

    /**
     * Quota state Flow
     * Delegates to UserRepository.creditsFlow
     */
    val quotaFlow: StateFlow<Int?> = UserRepository.creditsFlow

    /**
     * Current logged-in user information
     */
    val user: User?
        get() = userFlow.value

    /**
     * Remaining quota (credits)
     */
    val quota: Int
        get() = UserRepository.getCredits()

    /**
     * Get access token held by TokenManager
     */
    fun getAccessToken(): String? = TokenManager.getToken()

    /**
     * Current user ID
     */
    fun getUserId(): String? = UserRepository.getUserUuid()

    /**
     * Last successful subscription status check timestamp
     * Read from SPUtils
     */
    val lastSubscriptionCheckTime: Long
        get() = SPUtils.getInstance().getLong("subscription_last_check_time", 0L)

    /**
     * Check if user is logged in
     */
    val isLoggedIn: Boolean
        get() = UserRepository.isLoggedIn()

    /**
     * Check if user has active subscription
     * Uses User.isSubscribed() field.
     */
    val isSubscribed: Boolean
        get() = user?.isSubscribed == true

    /**
     * Check if user does not have active subscription
     */
    val isUnsubscribed: Boolean
        get() = !isSubscribed

    // The names that screens use for the members above
    val currentUser: StateFlow<User?> get() = userFlow
    val coinBalance: StateFlow<Int?> get() = quotaFlow
    val creditsState: StateFlow<Int?> get() = quotaFlow
    @JvmName("currentUser") fun getUser(): User? = user
    @JvmName("currentQuota") fun getQuota(): Int = quota
    @JvmName("currentQuotaFlow") fun getQuotaFlow(): StateFlow<Int?> = quotaFlow
    @JvmName("isSubscribedNow") fun isSubscribed(): Boolean = isSubscribed

    /** Reloads the coin balance from the server into [quotaFlow]. */
    suspend fun loadCoins(): Boolean = CreditsRepository.refreshCredits()

    /**
     * Auto login: if no valid session exists, generate an anonymous account.
     * - If session exists, return true
     * - If not, call UserRepository.performAnonymousLogin to create an account
     */
    suspend fun autoLogin(context: Context): Boolean {
        // Every exception is turned into false, so callers only ever see true or false.
        return try {
            Timber.tag(TAG).d("autoLogin: entry")
            if (UserRepository.isLoggedIn()) {
                Timber.tag(TAG).d("autoLogin: already logged in")
                // An existing session returns true without any network request.
                return true
            }

            // Generate anonymous account
            Timber.tag(TAG).d("autoLogin: attempting anonymous login")
            val result = UserRepository.performAnonymousLogin(context)
            if (result.isSuccess) {
                Timber.tag(TAG).d("autoLogin: anonymous login success")
                true
            } else {
                Timber.tag(TAG).w("autoLogin: anonymous login failed: ${result.exceptionOrNull()?.message}")
                false
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "autoLogin: exception")
            false
        }
    }

    /**
     * Get token: obtains a valid token through TokenManager.
     */
    suspend fun fetchToken(context: Context): String? {
        // May return null. Callers must handle the case where no valid token could be obtained.
        return com.cynorel.faceflare.data.manager.TokenManager.ensureValidToken(context)
    }

    /**
     * Fetch latest subscription status from backend (reliable source)
     * Uses SubscriptionRepository2 as the single source of truth.
     */
    suspend fun getReliableSubscriptionStatus(forceRefresh: Boolean = false): SubscriptionStatusResult {
        return try {
            Timber.tag(TAG).d("getReliableSubscriptionStatus: entry forceRefresh=$forceRefresh")
            // Captured before any network call, so the later comparison and the fallback results
            // use the state as it was on entry.
            val localStatus = isSubscribed
            // Refresh when the caller forces it or the last check is stale
            val isStale = forceRefresh || com.cynorel.faceflare.data.repository.SubscriptionRepository2.isCheckStale()

            // If not stale, return the cached status without a network request
            if (!isStale) {
                Timber.tag(TAG).d("getReliableSubscriptionStatus: using cached status")
                return SubscriptionStatusResult(
                    isActive = localStatus,
                    hasChanged = false,
                    lastCheckTime = lastSubscriptionCheckTime,
                    status = if (localStatus) "active" else "inactive"
                )
            }

            // Get new status from the backend through Repository2
            val result = com.cynorel.faceflare.data.repository.SubscriptionRepository2.checkSubscriptionStatus()
            if (result.isSuccess) {
                val data = result.getOrNull()
                val status = data?.status ?: "unknown"
                // Both "active" and "paused" count as subscribed. A missing body or status becomes
                // "unknown", which maps to false. So a successful response with no status clears a
                // local subscription.
                val isActive = status == "active" || status == "paused"
                Timber.tag(TAG).d("getReliableSubscriptionStatus: backend status=$status isActive=$isActive")
                // Sync local subscription status
                if (isActive != localStatus) {
                    Timber.tag(TAG).d("getReliableSubscriptionStatus: updating local subscription status to $isActive")
                    setSubscribed(isActive)
                }
                // hasChanged is true on every successful backend answer, even when isActive equals
                // the previous local value. Callers get "fresh result", not "value differed".
                SubscriptionStatusResult(
                    isActive = isActive,
                    hasChanged = true,
                    lastCheckTime = System.currentTimeMillis(),
                    status = status,
                    expiryTime = data?.subscription?.expiry_time,
                    productId = data?.subscription?.product_id
                )
            } else {
                val ex = result.exceptionOrNull()
                Timber.tag(TAG).w("getReliableSubscriptionStatus: request failed, using cached value: ${ex?.message}")
                // A failed request never changes local state. The cached value is returned with
                // the failure message attached.
                SubscriptionStatusResult(
                    isActive = localStatus,
                    hasChanged = false,
                    lastCheckTime = lastSubscriptionCheckTime,
                    status = if (localStatus) "active" else "inactive",
                    error = ex?.message
                )
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "getReliableSubscriptionStatus: exception occurred")
            // Any thrown exception still yields a result. isActive is re-read from local state,
            // status is "unknown" and the message goes in error.
            SubscriptionStatusResult(
                isActive = isSubscribed,
                hasChanged = false,
                lastCheckTime = lastSubscriptionCheckTime,
                status = "unknown",
                error = e.message
            )
        }
    }

    /**
     * Update subscription status from a backend status string
     */
    fun updateSubscriptionStatus(newStatus: String) {
        // Same "active"/"paused" rule as the backend checks. Any other string, including an empty
        // one, means not subscribed.
        val isSubscribed = newStatus == "active" || newStatus == "paused"
        if (isSubscribed != this.isSubscribed) {
            Timber.tag(TAG).d("updateSubscriptionStatus: $isSubscribed")
            setSubscribed(isSubscribed)
        }
    }

    // Guard for initialization to avoid being called multiple times
    @Volatile
    private var initialized = false

    /**
     * Initialize (idempotent)
     */
    fun initialize() {
        if (initialized) {
            Timber.tag(TAG).d("initialize: already initialized, skip")
            return
        }
        Timber.tag(TAG).d("initialize: enter")
        UserRepository.initialize()
        // Set only after UserRepository.initialize() returns, so a throw there leaves the guard
        // false and a later call tries again.
        initialized = true

        // If the token is expired or missing on entry, clear the session to avoid stale state
        if (com.cynorel.faceflare.data.manager.TokenManager.shouldRefreshToken()) {
            Timber.tag(TAG).d("initialize: token expired or missing on entry, clearing session")
            clearSession()
        }
    }

    /**
     * One-click cleanup (for exceptions or re-login)
     */
    fun clearSession() {
        Timber.tag(TAG).d("clearSession: enter")
        // Clear both cache layers' state
        com.cynorel.faceflare.data.manager.TokenManager.clearToken()
        UserRepository.clearSession()
    }

    /**
     * Anonymous login through UserRepository
     */
    suspend fun performAnonymousLogin(context: Context): Result<UserCredentials> {
        return UserRepository.performAnonymousLogin(context)
    }

    /**
     * Re-login (generate a new user account, do not rely on existing session)
     * 1. Clear current user session (TokenManager + UserRepository)
     * 2. Create new guest account via anonymous login
     */
    suspend fun reLogin(context: Context): Boolean {
        return try {
            Timber.tag(TAG).d("reLogin: start")

            // 1. First clear the old session
            clearSession()

            // 2. Use the existing anonymous login method to create a new account
            val result = UserRepository.performAnonymousLogin(context)
            if (result.isSuccess) {
                val credentials = result.getOrNull()
                // A null credentials object or token skips the save, but the call still reports
                // true.
                credentials?.token?.let { newToken ->
                    // Save token using TokenManager
                    com.cynorel.faceflare.data.manager.TokenManager.saveToken(newToken)
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "reLogin: exception")
            false
        }
    }

    /**
     * Synchronize subscription status from backend (update local state)
     */
    suspend fun syncSubscriptionStatus(): Boolean {
        return try {
            Timber.tag(TAG).d("syncSubscriptionStatus: entry")
            val previousStatus = isSubscribed
            Timber.tag(TAG).d("syncSubscriptionStatus: previous=$previousStatus")

            val result = com.cynorel.faceflare.data.repository.SubscriptionRepository2.checkSubscriptionStatus()
            if (result.isSuccess) {
                val data = result.getOrNull()
                val status = data?.status
                // Same mapping as getReliableSubscriptionStatus, but a null status is compared
                // directly rather than replaced with "unknown". It still yields false.
                val newStatus = status == "active" || status == "paused"
                Timber.tag(TAG).d("syncSubscriptionStatus: backendStatus=$status newStatus=$newStatus")

                // Update local subscription status
                if (newStatus != previousStatus) {
                    Timber.tag(TAG).d("syncSubscriptionStatus: state changed, updating local status to $newStatus")
                    setSubscribed(newStatus)
                }

                newStatus
            } else {
                Timber.tag(TAG).w("syncSubscriptionStatus: request failed, keep current status: ${result.exceptionOrNull()?.message}")
                // Request failed: keep the previous status
                previousStatus
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "syncSubscriptionStatus: exception occurred")
            // Keep current status on exception
            isSubscribed
        }
    }

    /**
     * Background synchronization subscription status (non-blocking)
     * Launches the sync without waiting for it.
     */
    fun syncSubscriptionStatusSilently() {
        // Each call creates its own MainScope that nothing cancels. The sync starts on the main
        // dispatcher and is not bound to the caller's lifecycle.
        MainScope().launch {
            try {
                syncSubscriptionStatus()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Background subscription sync failed")
            }
        }
    }

    /**
     * Set subscription status
     */
    fun setSubscribed(subscribed: Boolean) {
        UserRepository.updateSubscriptionStatus(subscribed)
        Timber.tag(TAG).d("setSubscribed: is_subscribed=$subscribed")
    }

    /**
     * Directly set current user
     */
    fun setUser(user: User) {
        UserRepository.setCurrentUser(user)
    }
}
