package com.cynorel

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's open screens, oldest first; [App] keeps it through its activity lifecycle callbacks. */
class PageStack : Application.ActivityLifecycleCallbacks {
    private val pages = mutableListOf<Activity>()

    /** Closes every screen above the oldest one, the home screen. */
    fun backToHome() {
        pages.drop(1).forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        pages.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        pages.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
