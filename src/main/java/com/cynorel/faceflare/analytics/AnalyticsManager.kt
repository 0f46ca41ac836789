/*
 * Fans analytics calls out to registered trackers, each wrapped in a provider config. initialize
 * registers the enabled configs and initializes their trackers in a background coroutine, then
 * marks the manager ready; until that happens every broadcast call is dropped with a warning.
 * Public calls hand a lambda to executeOnAllProviders, which launches a coroutine that applies it
 * to each enabled config. The stored userId is attached to events built by trackNamedEvent.
 */
package com.cynorel.faceflare.analytics

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

object AnalyticsManager {
    /**
     * SupervisorJob stops one failed coroutine from cancelling the scope. Each call launches its
     * own coroutine on Default, so two calls made in a row may reach a provider in either order.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Keyed by providerName and holding only configs that were enabled when initialize ran.
     */
    private val providers = ConcurrentHashMap<String, AnalyticsProviderConfig>()
    private var initialized = false
    private var userId: String? = null

    /**
     * Track a custom analytics event
     */
    fun trackEvent(event: AnalyticsEvent) {
        executeOnAllProviders { provider ->
            provider.trackEvent(event)
        }
    }

    fun trackNamedEvent(eventName: String, parameters: Map<String, Any?> = emptyMap()) {
        // Captures the user id at call time, so queued events keep the id current when they were
        // tracked. Null values are left out of the event.
        trackEvent(AnalyticsEvent(eventName, parameters.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), userId))
    }

    /**
     * Track a screen view
     */
    fun trackScreen(pageName: String, parameters: Map<String, Any> = emptyMap()) {
        // Uses the tracker's two-argument trackEvent with the page name first; no AnalyticsEvent
        // is built and no stored userId is added.
        executeOnAllProviders { provider ->
            provider.trackEvent(pageName, parameters)
        }
    }

    /**
     * Set user ID for analytics tracking
     */
    fun setUserId(id: String?) {
        // Stored even when the broadcast below is dropped before initialization, so later
        // trackNamedEvent calls still carry it.
        userId = id
        executeOnAllProviders { provider ->
            provider.setUserId(id)
        }
    }

    fun identifyUser(userId: String, properties: Map<String, Any>) {
        // The id travels only inside UserProperties; the stored userId used by trackNamedEvent is
        // left unchanged.
        setUserProperties(
            UserProperties(
                userId,
                properties
            )
        )
    }

    fun trackButtonClick(buttonName: String, screen: String? = null, parameters: Map<String, Any> = emptyMap()) {
        val params = mutableMapOf<String, Any>(
            "button_name" to buttonName
        )
        if (screen != null) {
            params["page_name"] = screen
        }
        // Added last, so caller keys replace the defaults: a click on "b1" with parameters
        // {"button_name" to "b2"} is sent as button_name "b2".
        params.putAll(parameters)
        trackNamedEvent("button_click", params)
    }

    /**
     * Set global event properties
     */
    fun setGlobalProperties(properties: Map<String, Any>) {
        // Calls the tracker's setUserProperties with a plain map, whereas setUserProperties below
        // calls setUser.
        executeOnAllProviders { provider ->
            provider.setUserProperties(properties)
        }
    }

    /**
     * Set user properties for current user
     */
    fun setUserProperties(userProperties: UserProperties) {
        executeOnAllProviders { provider ->
            provider.setUser(userProperties)
        }
    }

    /**
     * Reset user and analytics data
     */
    fun reset() {
        userId = null
        executeOnAllProviders { provider ->
            provider.reset()
        }
    }

    /**
     * Flush all analytics data
     */
    fun flush() {
        executeOnAllProviders { provider ->
            provider.flush()
        }
    }

    /**
     * Enable/disable analytics tracking on all providers
     */
    fun setEnabled(enabled: Boolean) {
        // Reaches only configs still flagged enabled, so setEnabled(true) does not revive a
        // provider switched off through setProviderEnabled.
        executeOnAllProviders { provider ->
            provider.setEnabled(enabled)
        }
    }

    /**
     * Enable/disable a specific analytics provider
     */
    fun setProviderEnabled(providerName: String, enabled: Boolean) {
        // Keys are provider names; an unknown name is silently ignored.
        providers[providerName]?.let { config ->
            providers[providerName] = config.copy(enabled = enabled)
            // The config copy decides whether broadcasts include the provider, and the tracker's
            // own flag is set as well. A provider skipped at initialize is not in the map, so it
            // cannot be enabled here.
            if (enabled) {
                config.provider.setEnabled(true)
            } else {
                config.provider.setEnabled(false)
            }
        }
    }

    /**
     * Get enabled state of all providers
     */
    fun getEnabledStates(): Map<String, Boolean> {
        return providers.mapValues {
            it.value.enabled && it.value.provider.isEnabled
        }
    }

    fun initialize(context: Context, configs: List<AnalyticsProviderConfig>) {
        if (initialized) {
            Timber.tag("AnalyticsManager").w("Analytics Manager already initialized")
            return
        }

        // Returns at once, and calls made before this coroutine sets initialized are dropped.
        scope.launch {
            // One try covers the whole loop. An exception from any provider skips the remaining
            // ones, keeps those already registered and leaves initialized false, so initialize can
            // run again.
            try {
                // Initialize each provider
                configs.forEach { config ->
                    if (config.enabled) {
                        val providerName = config.provider.providerName
                        // Registered before its own initialize call, so executeOnProvider may
                        // reach it first; a duplicate providerName replaces the earlier config.
                        providers[providerName] = config
                        config.provider.initialize(context, config.config)
                        Timber.tag("AnalyticsManager").d("Initialized analytics provider: ${config.provider.providerName}")
                    } else {
                        Timber.tag("AnalyticsManager").d("Skipping disabled analytics provider: ${config.provider.providerName}")
                    }
                }

                initialized = true
                Timber.tag("AnalyticsManager").d("Analytics Manager initialization completed with ${providers.size} providers")
            } catch (e: Exception) {
                Timber.tag("AnalyticsManager").e(e, "Analytics Manager initialization failed")
            }
        }
    }

    // Runs the action on every enabled provider, highest priority first
    private fun executeOnAllProviders(action: (AnalyticsTracker) -> Unit) {
        if (!initialized) {
            Timber.tag("AnalyticsManager").w("Analytics Manager not initialized")
            return
        }

        scope.launch {
            providers.values
                .filter { it.enabled }
                .sortedByDescending { it.priority }
                .forEach { providerConfig ->
                    try {
                        // Each provider has its own try, so one tracker's exception is logged and
                        // the rest still run.
                        action(providerConfig.provider)
                    } catch (e: Exception) {
                        Timber.tag("AnalyticsManager").e(e, "Error executing analytics on provider: ${providerConfig.provider.providerName}")
                    }
                }
        }
    }

    fun executeOnProvider(providerName: String, action: (AnalyticsTracker) -> Unit) {
        // Skips the initialized check, so it can reach a registered provider before initialization
        // finishes; an unknown or disabled name does nothing.
        providers[providerName]?.let { providerConfig ->
            if (providerConfig.enabled) {
                scope.launch {
                    try {
                        action(providerConfig.provider)
                    } catch (e: Exception) {
                        Timber.tag("AnalyticsManager").e(e, "Error executing analytics on provider: $providerName")
                    }
                }
            }
        }
    }
}
