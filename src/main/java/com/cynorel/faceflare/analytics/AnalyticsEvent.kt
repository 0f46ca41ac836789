package com.cynorel.faceflare.analytics

/**
 * userId is null when none is set; trackNamedEvent fills it from the manager's current id.
 */
data class AnalyticsEvent(
    val name: String,
    val parameters: Map<String, Any> = emptyMap(),
    val userId: String? = null
)
