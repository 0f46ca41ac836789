/*
 * Holds the result of one subscription status lookup and turns it into display text and a prompt
 * decision. An error takes priority over the status in the description, hasChanged chooses between
 * the local and latest labels, and a subscription is valid only when isActive is true and the
 * status is active or paused.
 */
package com.cynorel.faceflare.data.manager

import androidx.annotation.Keep

/**
 * 订阅状态查询结果
 */
@Keep
data class SubscriptionStatusResult(
    val isActive: Boolean,
    val hasChanged: Boolean, // 是否来自服务器（true为服务器，false为本地）
    val lastCheckTime: Long,
    val status: String, // active, inactive, paused, unknown
    val expiryTime: String? = null,
    val productId: String? = null,
    val error: String? = null
) {
    /**
     * 获取状态描述
     */
    fun getStatusDescription(): String {
        return when {
            error != null -> "查询失败: $error"
            // With no error, the hasChanged flag alone picks the prefix.
            !hasChanged -> "本地状态: ${getStatusText()}"
            else -> "最新状态: ${getStatusText()}"
        }
    }

    /**
     * 获取状态文本
     */
    private fun getStatusText(): String {
        // Any string outside the four known values falls to a fallback label distinct from the
        // explicit unknown status.
        return when (status) {
            "active" -> "订阅激活"
            "paused" -> "订阅暂停"
            "inactive" -> "未订阅"
            "unknown" -> "状态未知"
            else -> "未知状态"
        }
    }

    /**
     * 是否有有效订阅
     */
    fun isValidSubscription(): Boolean {
        // Paused counts as valid, but only when isActive is also true.
        return isActive && (status == "active" || status == "paused")
    }

    /**
     * 是否需要显示订阅提示
     */
    fun shouldShowSubscriptionPrompt(): Boolean {
        return !isValidSubscription()
    }
}
