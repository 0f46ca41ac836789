// STAND-IN for com.google.firebase:firebase-analytics (FirebaseAnalytics), which the registry does not
// serve. Only the members FirebaseAnalyticsProvider calls. Nothing is uploaded: the events it is given
// stay in this process (loggedEvents, for tests) and go to logcat under the tag "FA", as the real
// SDK's verbose log does (for a run).
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    /** One logged event: its name, parameters and the user id set at that time. */
    data class LoggedEvent(val name: String, val params: Bundle, val userId: String?)

    val loggedEvents: MutableList<LoggedEvent> = CopyOnWriteArrayList()
    val userProperties: MutableMap<String, String?> = java.util.concurrent.ConcurrentHashMap()
    @Volatile var userId: String? = null
        private set
    @Volatile private var collectionEnabled = true

    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled) return
        val event = LoggedEvent(name, Bundle(params ?: Bundle()), userId)
        loggedEvents += event
        Log.i(TAG, "Logging event: $event")
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /** Clears the user id, user properties and the events not yet sent (all of them here). */
    fun resetAnalyticsData() {
        userId = null
        userProperties.clear()
        loggedEvents.clear()
    }

    companion object {
        private const val TAG = "FA"
        @Volatile private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics().also { instance = it } }
    }
}
