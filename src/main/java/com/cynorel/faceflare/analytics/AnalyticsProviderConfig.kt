/*
 * Pairs a tracker with its priority, its enabled flag and the map passed to its initialize call.
 */
package com.cynorel.faceflare.analytics

data class AnalyticsProviderConfig(
    val provider: AnalyticsTracker,
    val priority: AnalyticsProviderPriority = AnalyticsProviderPriority.MEDIUM,
    val enabled: Boolean = true,
    val config: Map<String, Any> = emptyMap()
)
