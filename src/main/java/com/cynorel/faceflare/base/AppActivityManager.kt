/*
 * Keeps weak references to created activities in creation order, plus a count of started ones, all
 * fed by Android lifecycle callbacks once register is called with the Application. The list backs
 * topActivity and the finish helpers, and the count backs isStarted, which is true while any
 * activity sits between start and stop. Each resumed activity is passed to activityListener.
 */
package com.cynorel.faceflare.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.AppLog
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object AppActivityManager : Application.ActivityLifecycleCallbacks {
    private val activities = CopyOnWriteArrayList<WeakReference<Activity>>()
    private var startedCount: Int = 0
    private val excludedClasses = mutableSetOf<Class<out Activity>>()
    var activityListener: ((activity: Activity) -> Unit)? = null

    /**
     * Takes the newest entry whose reference is still set and whose activity is neither finishing
     * nor destroyed, or null when none qualify.
     */
    val topActivity get() = activities.mapNotNull { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }
    val isStarted get() = startedCount > 0

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    //添加不用保存的 activity 排除 activity
    fun excludeClasses(vararg clazz: Class<out Activity>) {
        // The class is matched exactly and only at creation, so subclasses are still tracked and
        // entries already in the list stay.
        excludedClasses.addAll(clazz)
    }

    fun finishAll() {
        activities.mapNotNull { it.get() }
            .filter { !it.isFinishing && !it.isDestroyed }
            .forEach { it.finish() }
        activities.clear()
    }

    /**
     * Unlike finishAll, this leaves the list as is, and entries drop out as each activity reaches
     * onActivityDestroyed.
     */
    fun finishAllExcept(keep: Activity) {
        activities.mapNotNull { it.get() }
            .filter { it != keep && !it.isFinishing && !it.isDestroyed }
            .forEach { it.finish() }
    }

    override fun onActivityStarted(activity: Activity) {
        val firstStart = startedCount == 0
        startedCount += 1
        if (firstStart) {
            // only touches the log object, nothing is called on it
            AppLog
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount -= 1
        if (startedCount == 0) {
            // only touches the log object, nothing is called on it
            AppLog
        }
    }

    override fun onActivityResumed(activity: Activity) {
        activityListener?.invoke(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity::class.java in excludedClasses) {
            return
        }
        activities.add(WeakReference(activity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // 不处理状态保存
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Also prunes references whose activity has already been collected.
        activities.removeAll { it.get() == null || it.get() == activity }
    }
}
