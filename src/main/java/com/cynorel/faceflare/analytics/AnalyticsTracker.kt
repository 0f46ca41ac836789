package com.cynorel.faceflare.analytics

import android.content.Context

/**
 * 分析追踪器接口
 */
interface AnalyticsTracker {

    /**
     * Name of the provider; AnalyticsManager keys its providers by it.
     */
    val providerName: String

    /**
     * 初始化追踪器
     * @param context Application Context
     * @param config 配置参数
     */
    fun initialize(context: Context, config: Map<String, Any> = emptyMap())

    /**
     * 记录页面浏览
     * @param pageName 页面名称
     * @param parameters 附加参数
     */
    fun trackEvent(pageName: String, parameters: Map<String, Any> = emptyMap())

    /**
     * 设置用户 ID
     * @param userId 用户 ID
     */
    fun setUserId(userId: String?)

    /**
     * 设置用户属性
     * @param properties 用户属性
     */
    fun setUserProperties(properties: Map<String, Any>)

    /**
     * 设置用户
     */
    fun setUser(userProperties: UserProperties)

    /**
     * 立即发送所有待发送的数据
     */
    fun flush()

    /**
     * 启用/禁用分析
     */
    fun setEnabled(enabled: Boolean)

    /**
     * 重置用户数据
     */
    fun reset()

    /**
     * 是否启用
     */
    val isEnabled: Boolean

    /**
     * Reports one event (AnalyticsManager.trackEvent).
     */
    fun trackEvent(event: AnalyticsEvent)
}
