/*
 * Reports a settings-page button click to analytics as one named event, carrying the button name
 * under btn_name.
 */
package com.cynorel.faceflare.setting

import com.cynorel.faceflare.analytics.AnalyticsManager

object SettingButtonTracker {
    fun trackButtonClick(buttonName: String) {
        AnalyticsManager.trackNamedEvent(
            eventName = "btn_click_setting_page",
            parameters = mapOf("btn_name" to buttonName),
        )
    }
}
