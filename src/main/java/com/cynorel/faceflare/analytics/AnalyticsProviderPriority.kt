package com.cynorel.faceflare.analytics

/**
 * Order in which AnalyticsManager calls its providers: HIGH first.
 */
enum class AnalyticsProviderPriority { LOW, MEDIUM, HIGH }
