/*
 * Adapts AnalyticsTracker calls to the Mixpanel SDK. Events and page views become track calls with
 * JSONObject properties, the user id and profile fields go to identify and people.set, and session
 * properties are registered as super properties. initialize must succeed before anything reaches
 * Mixpanel, because otherwise the SDK instance stays null and each call is skipped by the
 * null-safe call. A local enabled flag gates only trackEvent(event), while setEnabled also opts
 * the SDK in or out. Each method catches exceptions and logs them, so they do not reach the
 * caller.
 */
package com.cynorel.faceflare.analytics

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Mixpanel分析提供者实现
 */
class MixpanelAnalyticsProvider : AnalyticsTracker {

    /**
     * Stays null if initialize is not called or fails, for example when project_token is missing;
     * each method then does nothing but log.
     */
    private var mixpanel: MixpanelAPI? = null
    /**
     * Only trackEvent(event) reads this flag; the page-view overload does not, so after
     * setEnabled(false) page views depend only on the SDK opt-out.
     */
    private var enabled = true
    override val isEnabled: Boolean
        get() = enabled

    override fun trackEvent(event: AnalyticsEvent) {
        if (!isEnabled) return
        try {
            val jsonProperties = JSONObject()
            // A List becomes a JSONArray; any other type not listed is stored as its toString()
            // text.
            event.eventParameters.forEach { (key, value) ->
                when (value) {
                    is String -> jsonProperties.put(key, value)
                    is Int -> jsonProperties.put(key, value)
                    is Long -> jsonProperties.put(key, value)
                    is Double -> jsonProperties.put(key, value)
                    is Boolean -> jsonProperties.put(key, value)
                    is List<*> -> {
                        jsonProperties.put(key, JSONArray(value))
                    }
                    else -> jsonProperties.put(key, value.toString())
                }
            }
            // Written after the parameters, so a caller key named timestamp or user_id is
            // overwritten; user_id is added only when eventUserId is non-null.
            jsonProperties.put("timestamp", System.currentTimeMillis())
            event.eventUserId?.let { userId ->
                jsonProperties.put("user_id", userId)
            }
            // The event name is passed unchanged, without the cleaning the Firebase provider
            // applies.
            mixpanel?.track(event.eventName, jsonProperties)
            Timber.tag("MixpanelAnalytics").d("track ${event.eventName}")
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "trackEvent failed")
        }
    }

    override val providerName = "Mixpanel"

    /**
     * 初始化Mixpanel分析
     *
     * 支持的配置项：
     * - project_token: Mixpanel项目token，必填
     * - track_automatic_events: 是否启用Mixpanel的自动事件跟踪，默认false
     * - server_url: 自定义Mixpanel服务器地址，可选
     * - use_ip_for_geolocation: 是否使用用户的IP地址推断地理位置，默认true
     */
    override fun initialize(context: Context, config: Map<String, Any>) {
        try {
            // A missing or non-String project_token throws here; the catch below logs it, and
            // mixpanel stays null.
            val projectToken = config["project_token"] as? String
                ?: throw IllegalArgumentException("Mixpanel需要配置 project_token")
            
            // Both values fall back to false when the key is missing or holds a non-Boolean.
            val trackAutomaticEvents = config["track_automatic_events"] as? Boolean ?: false
            val debugMode = config["debug_mode"] as? Boolean ?: false
            
            // 初始化Mixpanel
            mixpanel = MixpanelAPI.getInstance(context, projectToken, trackAutomaticEvents)

            // 设置自定义服务器URL（可选）
            (config["server_url"] as? String)?.let { serverUrl ->
                mixpanel?.setServerURL(serverUrl)
            }
            
            // 设置是否使用IP进行地理位置查询
            val useIpForGeolocation = config["use_ip_for_geolocation"] as? Boolean ?: true
            // Falls back to true when the key is absent or not a Boolean; server_url above is
            // applied only when it is a String.
            mixpanel?.setUseIpAddressForGeolocation(useIpForGeolocation)
            
            Timber.tag("MixpanelAnalytics").d("initialize")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "initialize failed")
        }
    }

    override fun setUser(userProperties: UserProperties) {
        try {
            // 设置用户ID
            if (userProperties.userId.isNotEmpty()) {
                // An empty userId skips identify, but the properties below are still sent through
                // people.set.
                mixpanel?.identify(userProperties.userId)
            }

            // 设置用户属性
            userProperties.properties.forEach { (key, value) ->
                when (value) {
                    is String -> mixpanel?.people?.set(key, value)
                    is Int -> mixpanel?.people?.set(key, value)
                    is Long -> mixpanel?.people?.set(key, value)
                    is Double -> mixpanel?.people?.set(key, value)
                    is Boolean -> mixpanel?.people?.set(key, value)
                    is List<*> -> {
                        // JSONArray(Collection) wraps the list elements; setUserProperties has no
                        // List branch, so a list sent there becomes its toString() text.
                        val array = JSONArray(value)
                        mixpanel?.people?.set(key, array)
                    }
                    else -> mixpanel?.people?.set(key, value.toString())
                }
            }
            
            Timber.tag("MixpanelAnalytics").d("setUser")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "setUser failed")
        }
    }

    override fun setUserId(userId: String?) {
        try {
            // A null id calls reset(), which clears the stored identity and the super properties,
            // including those registered by setUserProperties.
            if (userId != null) {
                mixpanel?.identify(userId)
            } else {
                mixpanel?.reset()
            }
            
            Timber.tag("MixpanelAnalytics").d("setUserId")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "setUserId failed")
        }
    }

    override fun setUserProperties(properties: Map<String, Any>) {
        try {
            // 使用 JSONObject 批量设置属性
            val jsonProperties = JSONObject().apply {
                properties.forEach { (key, value) ->
                    when (value) {
                        is String -> put(key, value)
                        is Int -> put(key, value)
                        is Long -> put(key, value)
                        is Double -> put(key, value)
                        is Boolean -> put(key, value)
                        else -> put(key, value.toString())
                    }
                }
            }
            
            // Mixpanel attaches super properties to later tracked events rather than to the people
            // profile; values are kept as one of the listed types or converted with toString().
            mixpanel?.registerSuperProperties(jsonProperties)
            
            Timber.tag("MixpanelAnalytics").d("setUserProperties")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "setUserProperties failed")
        }
    }

    /**
     * Sent under the fixed name "Page View"; page_name and timestamp are put after the parameters
     * and overwrite caller keys of the same name, and no isEnabled check is made.
     */
    override fun trackEvent(pageName: String, parameters: Map<String, Any>) {
        try {
            // 将所有参数转换为JSONObject
            val jsonProperties = JSONObject().apply {
                // 先添加所有自定义参数
                parameters.forEach { (key, value) ->
                    when (value) {
                        is String -> put(key, value)
                        is Int -> put(key, value)
                        is Long -> put(key, value)
                        is Double -> put(key, value)
                        is Boolean -> put(key, value)
                        else -> put(key, value.toString())
                    }
                }
                
                // 添加页面名称
                put("page_name", pageName)
                
                // 添加时间戳
                put("timestamp", System.currentTimeMillis())
            }
            
            // 统一用事件方式追踪页面访问
            mixpanel?.track("Page View", jsonProperties)
            
            Timber.tag("MixpanelAnalytics").d("trackEvent")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "trackEvent failed")
        }
    }

    override fun setEnabled(enabled: Boolean) {
        try {
            // The flag is set before the SDK call, so the trackEvent gate changes even if that
            // call throws.
            this.enabled = enabled
            // optOutTracking stops the SDK from recording and sending data, and optInTracking
            // turns it back on.
            if (enabled) {
                mixpanel?.optInTracking()
            } else {
                mixpanel?.optOutTracking()
            }
            Timber.tag("MixpanelAnalytics").d("setEnabled")
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "setEnabled failed")
        }
    }

    override fun reset() {
        try {
            // Leaves the local enabled flag and the SDK instance unchanged.
            mixpanel?.reset()
            
            Timber.tag("MixpanelAnalytics").d("reset")
            
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "reset failed")
        }
    }

    override fun flush() {
        try {
            // Asks the SDK to send queued data now instead of waiting for its own schedule.
            mixpanel?.flush()
            Timber.tag("MixpanelAnalytics").d("flush")
        } catch (e: Exception) {
            Timber.tag("MixpanelAnalytics").e(e, "flush failed")
        }
    }
}
