package com.cynorel

import android.app.Application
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
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        UserManager.initialize()
        RemoteConfigManager.init(this)
        BannerManager.initialize()
    }
}
