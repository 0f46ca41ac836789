/*
 * Keeps the login token in SPUtils' default store together with an absolute expiry timestamp and a
 * version marker, and decides when the token must be replaced. saveToken writes all three values,
 * and the check methods read them back and compare them with the current clock. ensureValidToken
 * returns the stored token when it passes every check. Otherwise it calls UserManager.reLogin and
 * reads back whatever token is stored afterwards. A token saved under any version other than
 * CURRENT_VERSION counts as needing refresh.
 */
package com.cynorel.faceflare.data.manager

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import timber.log.Timber

object TokenManager {
    private const val TAG = "TokenManager"
    private const val TOKEN_KEY = "user_token"
    private const val EXPIRY_KEY = "token_expiry_time"
    private const val VERSION_KEY = "app_version" // 版本标记

    // Token 生命周期为 30 天
    private const val TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000
    // 距离过期 3 天时刷新（刷新窗口）
    private const val REFRESH_THRESHOLD_MS = 3L * 24 * 60 * 60 * 1000
    // 当前版本号：2 表示 30 天有效期
    private const val CURRENT_VERSION = 2
    private const val DEFAULT_VERSION = 0

    /**
     * 保存 token 并记录 30 天过期时间
     */
    fun saveToken(token: String) {
        Timber.tag(TAG)
        SPUtils.getInstance().apply {
            put(TOKEN_KEY, token)
            // Stored as an absolute time: a token saved at time 0 expires at 2,592,000,000 ms.
            put(EXPIRY_KEY, System.currentTimeMillis() + TOKEN_LIFETIME_MS)
            put(VERSION_KEY, CURRENT_VERSION)
        }
    }

    /**
     * 获取保存的 token
     */
    fun getToken(): String? {
        return SPUtils.getInstance().getString(TOKEN_KEY, null)
    }

    /**
     * 获取 token 过期时间（毫秒时间戳）
     */
    fun getTokenExpiryTime(): Long {
        return SPUtils.getInstance().getLong(EXPIRY_KEY, 0L)
    }

    /**
     * 检查 token 是否已过期
     */
    fun isTokenExpired(): Boolean {
        // A missing expiry reads as 0, so a token without one counts as expired.
        val expiryTime = SPUtils.getInstance().getLong(EXPIRY_KEY, 0L)
        val isExpired = System.currentTimeMillis() >= expiryTime
        if (isExpired) {
            Timber.tag(TAG)
        }
        return isExpired
    }

    /**
     * 检查 token 是否应该提前刷新
     * 当距离过期时间少于 3 天时返回 true
     */
    fun shouldRefreshToken(): Boolean {
        val token = getToken()
        if (token.isNullOrEmpty()) {
            Timber.tag(TAG)
            return true
        }

        // 检查版本号，旧版本 token 强制刷新
        val version = SPUtils.getInstance().getInt(VERSION_KEY, DEFAULT_VERSION)
        // Entries written without a version key read as DEFAULT_VERSION 0 and fail this check.
        if (version != CURRENT_VERSION) {
            Timber.tag(TAG)
            return true
        }

        val expiryTime = SPUtils.getInstance().getLong(EXPIRY_KEY, 0L)
        val now = System.currentTimeMillis()
        val timeUntilExpiry = expiryTime - now
        // Example: saved at 0 with expiry 2,592,000,000, this turns true once 259,200,000 ms or
        // less remain, i.e. from day 27. An already expired token gives a negative value and also
        // returns true.
        val shouldRefresh = timeUntilExpiry <= REFRESH_THRESHOLD_MS

        if (shouldRefresh) {
            Timber.tag(TAG)
        }
        return shouldRefresh
    }

    /**
     * 检查 token 是否存在且未过期
     */
    fun hasValidToken(): Boolean {
        return !getToken().isNullOrEmpty() && !isTokenExpired()
    }

    /**
     * 确保获取有效的 token
     * 如果 token 过期或需要刷新，会自动调用 UserManager.reLogin 重新登录获取
     * @param context Context
     * @return 有效的 token，如果获取失败则返回 null
     */
    suspend fun ensureValidToken(context: Context): String? {
        // 先检查现有 token 是否有效
        val currentToken = getToken()
        // shouldRefreshToken also returns true for empty and expired tokens, so a token returned
        // here has more than 3 days left and the current version.
        if (!currentToken.isNullOrEmpty() && !isTokenExpired() && !shouldRefreshToken()) {
            return currentToken
        }

        // Token 过期或需要刷新，调用 reLogin 获取新 token
        Timber.tag(TAG)
        val reLoggedIn = UserManager.reLogin(context)

        return if (reLoggedIn) {
            // Read again after reLogin reports success, so the result is whatever token is in
            // storage at that moment.
            getToken() // 返回新保存的 token
        } else {
            null
        }
    }

    /**
     * 清除 token
     */
    fun clearToken() {
        Timber.tag(TAG)
        // Only the token and expiry are removed; the version key stays.
        SPUtils.getInstance().apply {
            remove(TOKEN_KEY)
            remove(EXPIRY_KEY)
        }
    }
}
