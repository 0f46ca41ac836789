package com.cynorel.faceflare.result

import com.cynorel.faceflare.analytics.AnalyticsManager

/**
 * 结果页埋点工具类
 * 
 * 提供结果页相关的埋点功能，包括：
 * - 页面展示统计
 * - 按钮点击统计
 * - 分享渠道统计
 */
object ResultAnalytics {
    
    /**
     * 跟踪页面展示
     * @param pageFrom 页面来源
     */
    fun trackPageShow(pageFrom: String) {
        // Event names and parameter keys are literal strings that anything reading the analytics
        // data matches on; renaming one splits its data.
        AnalyticsManager.trackNamedEvent(
            "page_show_result",
            mapOf("page_from" to pageFrom)
        )
    }
    
    /**
     * 跟踪按钮点击
     * @param buttonName 按钮名称
     */
    fun trackButtonClick(buttonName: String) {
        AnalyticsManager.trackNamedEvent(
            "btn_click_result_page",
            mapOf("btn_name" to buttonName)
        )
    }
    
    /**
     * 跟踪分享平台点击
     * @param platform 平台名称
     * @param contentType 内容类型
     */
    fun trackShareClick(platform: String, contentType: String) {
        // Both values are sent as passed, with no check against SharePlatform names.
        AnalyticsManager.trackNamedEvent(
            "share_platform_click",
            mapOf(
                "platform" to platform,
                "content_type" to contentType
            )
        )
    }
}
