/*
 * Forwards analytics calls to the Firebase Analytics SDK through the AnalyticsTracker interface.
 * initialize must run first: it stores the SDK instance, and until then, or if getInstance throws,
 * each SDK call is skipped by the null-safe call. Page views are turned into a page_view event and
 * go through the same event path. That path checks the local enabled flag, turns the parameters
 * into a Bundle, adds the time and user id, and cleans the event name. The user id and property
 * setters call the SDK directly and do not check the flag.
 */
package com.cynorel.faceflare.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import timber.log.Timber

/**
 * Firebase Analytics提供者实现
 *
 * 功能：
 * - 只负责数据上报功能
 * - 收集用户行为事件并发送到Firebase Analytics
 */
class FirebaseAnalyticsProvider : AnalyticsTracker {
    /**
     * Null until initialize succeeds, so the ?. calls below do nothing before that point.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * This is the local gate checked by trackEvent(event). trackEvent(pageName, parameters) goes
     * through it, so both stop when this is false. Events are dropped, not queued.
     */
    private var enabled = true
    override val isEnabled: Boolean
        get() = enabled

    override val providerName = "Firebase"

    /**
     * 初始化Firebase Analytics
     */
    override fun initialize(context: Context, config: Map<String, Any>) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            // 读取调试模式配置
            val debugMode = config["debug_mode"] as? Boolean ?: false
            if (debugMode) {
                Timber.tag("FirebaseAnalytics").d("debug mode")
            }

            Timber.tag("FirebaseAnalytics").d("initialize")

        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "initialize failed")
        }
    }

    /**
     * 跟踪事件
     */
    override fun trackEvent(pageName: String, parameters: Map<String, Any>) {
        // 将页面跟踪转换为事件跟踪
        val eventParameters = parameters.toMutableMap()
        // Set after the caller's map is copied, so a page_name key supplied by the caller is
        // replaced by pageName.
        eventParameters["page_name"] = pageName
        
        val trackingEvent = AnalyticsEvent(
            eventName = "page_view",
            eventParameters = eventParameters,
        )
        // Delegates to trackEvent(event), so the page view also passes the enabled check and name
        // cleaning; page_view already matches the naming rule and comes through unchanged.
        trackEvent(trackingEvent)
    }

    /**
     * 上报事件
     */
    override fun trackEvent(event: AnalyticsEvent) {
        if (!isEnabled) {
            return
        }

        try {
            // Types that Bundle has a put method for keep their type; any other value, such as a
            // List, is stored as its toString() text.
            val bundle = Bundle().apply {
                // 将事件参数添加到bundle中
                event.eventParameters.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is Double -> putDouble(key, value)
                        is Boolean -> putBoolean(key, value)
                        else -> putString(key, value.toString())
                    }
                }
                
                // 添加时间戳和用户ID
                putLong("timestamp", System.currentTimeMillis())
                // timestamp and user_id are put after the caller's parameters, so they overwrite
                // keys of the same name; user_id is left out when eventUserId is null.
                event.eventUserId?.let { putString("user_id", it) }
            }
            
            // Example: "Page View" becomes "page_view", and "Model-Download.v2" becomes
            // "model_download_v2".
            val fixedEvent = sanitizeEventName(event.eventName)

            firebaseAnalytics?.logEvent(fixedEvent, bundle)

            Timber.tag("FirebaseAnalytics").d("logEvent $fixedEvent")

        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "trackEvent failed")
        }
    }

    /**
     * 清理事件名称，符合Firebase命名规范
     */
    private fun sanitizeEventName(eventName: String): String {
        // 只保留字母、数字和下划线，转为小写，最多40个字符
        val sanitized = eventName.replace(Regex("[^a-zA-Z0-9_]"), "_")
            .lowercase(Locale.ROOT)
        
        // Characters past the 40th are dropped, so two long names that share their first 40
        // characters are logged as the same event.
        return sanitized.take(40)
    }

    /**
     * 设置用户
     */
    override fun setUser(userProperties: UserProperties) {
        // The enabled flag is not checked here; each property value is sent as its toString() text
        // under its own unprefixed key.
        try {
            // 设置用户ID
            firebaseAnalytics?.setUserId(userProperties.userId)

            // 设置用户属性
            userProperties.properties.forEach { (key, value) ->
                firebaseAnalytics?.setUserProperty(key, value.toString())
            }

            Timber.tag("FirebaseAnalytics").d("setUser")

        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "setUser failed")
        }
    }

    /**
     * 设置用户ID
     */
    override fun setUserId(userId: String?) {
        try {
            // 直接设置用户ID
            firebaseAnalytics?.setUserId(userId)
            
            Timber.tag("FirebaseAnalytics").d("setUserId")
            
        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "setUserId failed")
        }
    }

    /**
     * 设置用户属性
     */
    override fun setUserProperties(properties: Map<String, Any>) {
        // Keys get a prefix, so {"plan": 3} becomes the user property session_plan with value "3";
        // setUser writes unprefixed keys, so the two methods never write the same key.
        try {
            // Firebase Analytics 通过 setUserProperty 逐个设置属性
            properties.forEach { (key, value) ->
                firebaseAnalytics?.setUserProperty("session_$key", value.toString())
            }
            
            Timber.tag("FirebaseAnalytics").d("setUserProperties")
            
        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "setUserProperties failed")
        }
    }


    /**
     * 启用/禁用分析
     */
    override fun setEnabled(enabled: Boolean) {
        try {
            // The local flag is updated first, so trackEvent starts or stops dropping events even
            // when the SDK instance is null or the SDK call throws.
            this.enabled = enabled
            firebaseAnalytics?.setAnalyticsCollectionEnabled(enabled)
            
            Timber.tag("FirebaseAnalytics").d("setEnabled")
            
        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "setEnabled failed")
        }
    }

    /**
     * 重置Firebase Analytics状态
     */
    override fun reset() {
        try {
            // Clears Firebase's stored analytics data; the local enabled flag and the SDK instance
            // are left as they are.
            firebaseAnalytics?.resetAnalyticsData()
            Timber.tag("FirebaseAnalytics").d("reset")
            
        } catch (e: Exception) {
            Timber.tag("FirebaseAnalytics").e(e, "reset failed")
        }
    }

    /**
     * No SDK call is made; this only writes a debug log.
     */
    override fun flush() {
        // 只输出调试日志
        Timber.tag("FirebaseAnalytics").d("flush")
    }
}
