/*
 * Maps subscription status strings to Chinese display labels and checks the repository's current
 * status, counting paused as active.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.repository.SubscriptionRepository2

/**
 * 订阅状态格式化工具
 */
object SubscriptionStatusFormatter {

    /**
     * 格式化状态显示文本
     */
    fun formatStatus(status: String): String {
        // Matching is exact and case-sensitive, so "Active" or an empty string gets the else
        // label, which differs from the label for the literal "unknown".
        return when (status) {
            "active" -> "订阅激活"
            "inactive" -> "未订阅"
            "paused" -> "订阅暂停"
            "unknown" -> "状态未知"
            else -> "未知状态"
        }
    }

    /**
     * 检查是否为活跃状态
     */
    fun isActiveOrPaused(): Boolean {
        val status = SubscriptionRepository2.status
        return status == "active" || status == "paused"
    }

    /**
     * 检查是否为非活跃状态
     */
    fun isNotActiveOrPaused(): Boolean {
        return !isActiveOrPaused()
    }
}
