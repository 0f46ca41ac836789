/*
 * Immutable record of one event: its name, a parameter map and an optional user id.
 */
package com.cynorel.faceflare.analytics

data class AnalyticsEvent(
    val eventName: String,
    val eventParameters: Map<String, Any> = emptyMap(),
    val eventUserId: String? = null
)
