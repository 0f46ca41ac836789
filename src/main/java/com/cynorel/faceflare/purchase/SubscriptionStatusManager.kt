/*
 * A ViewModel that exposes subscription state to the UI. Loading, error and the last fetched
 * status data are kept in private MutableStateFlows and published read-only, while the status,
 * active and details flows come straight from SubscriptionRepository2. Creating the ViewModel
 * calls the repository's reload(). checkSubscriptionStatus() fetches only when forced or when the
 * repository reports a stale check. The plain getters read the repository's current values, not
 * statusData.
 */
package com.cynorel.faceflare.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynorel.faceflare.data.model.SubscriptionStatusData
import com.cynorel.faceflare.data.repository.SubscriptionRepository2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * 订阅状态管理器
 * 使用StateFlow提供响应式状态管理
 */
class SubscriptionStatusManager : ViewModel() {

    private val TAG = "SubscriptionStatusManager"

    // ==================== 状态管理 ====================

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _statusData = MutableStateFlow<SubscriptionStatusData?>(null)
    val statusData: StateFlow<SubscriptionStatusData?> = _statusData.asStateFlow()

    // 直接使用Repository的状态流，避免重复存储
    private val subscriptionStatus = SubscriptionRepository2.statusFlow
    val isSubscribed = SubscriptionRepository2.activeFlow
    val subscriptionDetails = SubscriptionRepository2.detailsFlow

    // ==================== 初始化 ====================

    init {
        // 初始化Repository
        SubscriptionRepository2.reload()
    }

    /**
     * 检查订阅状态
     * @param forceRefresh 是否强制刷新，忽略缓存
     */
    fun checkSubscriptionStatus(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            try {
                // When forceRefresh is false and the check is not stale, no request is made, and
                // loading and errorMessage are left unchanged.
                if (forceRefresh || SubscriptionRepository2.isCheckStale()) {
                    _loading.value = true
                    _errorMessage.value = null

                    val result = SubscriptionRepository2.checkSubscriptionStatus()
                    if (result.isSuccess) {
                        val statusData = result.getOrNull()!!
                        _statusData.value = statusData
                        AppLog.tag(TAG)
                    } else {
                        val error = result.exceptionOrNull()
                        // A failure with no exception message falls back to fixed text, so
                        // errorMessage is non-null after any failed result.
                        _errorMessage.value = error?.message ?: "查询订阅状态失败"
                        AppLog.tag(TAG)
                    }
                } else {
                    // 使用缓存的订阅状态
                    AppLog.tag(TAG)
                }
            } catch (e: Exception) {
                // Thrown exceptions are caught here instead of escaping the coroutine, and are
                // reported the same way as a failed result.
                _errorMessage.value = e.message ?: "查询订阅状态异常"
                AppLog.tag(TAG)
            } finally {
                // This runs on every path, including the cached one, so loading is false once the
                // coroutine ends, whether it returns or throws.
                _loading.value = false
            }
        }
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * 获取当前订阅状态
     */
    fun getSubscriptionStatus(): String {
        return SubscriptionRepository2.status
    }

    /**
     * 获取订阅状态流
     */
    fun getSubscriptionStatusFlow(): StateFlow<String> {
        return subscriptionStatus
    }

    /**
     * 获取订阅到期时间
     */
    fun getExpiryTime(): String? {
        return SubscriptionRepository2.subscriptionDetails?.expiry_time
    }

    /**
     * 获取订阅产品ID
     */
    fun getProductId(): String? {
        return SubscriptionRepository2.subscriptionDetails?.product_id
    }

    /**
     * 检查是否已订阅（便捷方法）
     */
    fun isActive(): Boolean {
        val status = getSubscriptionStatus()
        // This uses the same rule as SubscriptionStatusFormatter.isActiveOrPaused: "paused" gives
        // true and "inactive" gives false.
        return status == "active" || status == "paused"
    }

    /**
     * 检查是否有缓存的订阅状态
     */
    fun hasCachedSubscription(): Boolean {
        // This reads the repository's isActive flag directly, instead of comparing the status
        // string as isActive() does.
        return SubscriptionRepository2.isActive
    }
}
