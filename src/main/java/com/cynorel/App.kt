package com.cynorel

import android.app.Application
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.analytics.AnalyticsProviderConfig
import com.cynorel.faceflare.analytics.AnalyticsProviderPriority
import com.cynorel.faceflare.analytics.FirebaseAnalyticsProvider
import com.cynorel.faceflare.analytics.MixpanelAnalyticsProvider
import com.cynorel.faceflare.data.manager.NSFWConfigManager
import com.cynorel.faceflare.data.manager.BannerManager
import com.cynorel.faceflare.data.manager.RemoteConfigManager
import com.cynorel.faceflare.data.manager.UserManager

/**
 * The application. [app] is the one way the rest of the code reaches it and its context.
 */
class App : Application() {

    companion object {
        @JvmStatic
        lateinit var app: App
            private set

        /** Mixpanel project token, handed to MixpanelAnalyticsProvider as its "project_token" config. */
        const val MIXPANEL_PROJECT_TOKEN = "faceflare-mixpanel-token"
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        AnalyticsManager.initialize(this, listOf(
            AnalyticsProviderConfig(FirebaseAnalyticsProvider(), AnalyticsProviderPriority.HIGH),
            AnalyticsProviderConfig(MixpanelAnalyticsProvider(), config = mapOf("project_token" to MIXPANEL_PROJECT_TOKEN))
        ))
        UserManager.initialize()
        RemoteConfigManager.init(this)
        BannerManager.initialize()
        NSFWConfigManager.initialize()
    }
}
