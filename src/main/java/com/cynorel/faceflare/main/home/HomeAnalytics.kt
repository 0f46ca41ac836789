package com.cynorel.faceflare.main.home

import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.data.model.User

internal object HomeAnalytics {
    /**
     * 首页按钮点击埋点
     * 
     * 埋点名称：btn_click_home_page
     * 
     * 参数说明：
     * - btn_name: 按钮名称
     * - user_status: 用户状态（subscribed/not_subscribed）
     * - user_coins: 用户金币数量（0, 1～5, 6～10, 大于10）
     * 
     * @param buttonName 按钮名称
     * @param user 当前用户信息（用于确定用户状态和金币数量），可为 null
     */
    fun trackButtonClick(buttonName: String, user: User?) {
        // Anything other than isSubscribed == true, including a null user, reports not_subscribed.
        val userStatus = if (user?.isSubscribed == true) "subscribed" else "not_subscribed"
        
        val credits = user?.credits ?: 0
        // Groups the credit count into a range, e.g. 7 credits gives "6～10" and a null user gives
        // "0".
        val userCoins = when {
            credits == 0 -> "0"
            credits in 1..5 -> "1～5"
            credits in 6..10 -> "6～10"
            else -> "大于10"
        }

        val eventParams = mapOf(
            "btn_name" to buttonName,
            "user_status" to userStatus,
            "user_coins" to userCoins,
        )
        
        AnalyticsManager.trackNamedEvent("btn_click_home_page", eventParams)
    }

    /** A subscribe button outside the home page (Mine tab), reported with the same event and parameters. */
    fun trackSubscribeClick(buttonName: String, user: User?) = trackButtonClick(buttonName, user)
}
