/*
 * Counts activities that are started but not yet stopped, using lifecycle events that arrive once
 * register has been called on the Application. It fires the optional foreground or background
 * callback only when that count crosses between zero and one.
 */
package com.cynorel.faceflare.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * App 前后台状态全局追踪
 *
 * onForegroundCallback 在 App 真正**从后台回到前台**时调用（排除 Activity 间切换导致的重复触发）
 * onBackgroundCallback 在 App 真正**从前台回到后台**时调用
 *
 * 通过全局 Activity 计数器：从 0→1 = 后台回到前台，从 1→0 = 前台回到后台。
 * 同进程内 Activity 切换时计数器不会归零，不会触发前后台回调。
 */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks {

    /**
     * An activity that opens another is stopped only after the new one has started, so the count
     * goes 1→2→1 and never reaches 0 in between.
     */
    private var activeCount = 0
    /**
     * Flips on each callback, so every foreground callback is followed by at most one background
     * callback before the next foreground one.
     */
    private var inForeground = false

    /**
     * Runs inside onActivityStarted, so a value set after the first activity has started misses
     * that first foreground event.
     */
    var onForegroundCallback: (() -> Unit)? = null
    var onBackgroundCallback: (() -> Unit)? = null

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++
        if (!inForeground && activeCount == 1) {
            inForeground = true
            onForegroundCallback?.invoke()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        activeCount--
        if (inForeground && activeCount == 0) {
            inForeground = false
            onBackgroundCallback?.invoke()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
