package com.cynorel

import android.app.Application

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
    }
}
