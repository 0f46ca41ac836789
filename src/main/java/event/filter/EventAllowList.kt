/*
 * Keeps a process-wide allow list of event names, read from the app settings returned by
 * FetchedAppSettingsManager, plus a flag that switches checking on. initialize calls
 * fetchAllowedEvents and then sets enabled only when the resulting set is non-empty.
 * isEventAllowed answers false until that has happened, so initialize must run before checks mean
 * anything. Every method first asks CrashGuard whether this object is marked as crashing, and
 * hands any throwable to it, returning early or false instead of throwing.
 */
package event.filter

import com.facebook.internal.FetchedAppSettingsManager
import instrument.CrashGuard
import sdk.SdkConfig
import settings.AppSettings
import settings.SettingsUtils

/**
 * Holds the set of event names taken from the fetched app settings and
 * answers whether an event is in that set once enabled.
 */
object EventAllowList {
    /**
     * Stays false until initialize finds at least one allowed name; only reset turns it back off.
     */
    @JvmField
    var enabled = false
    @JvmField
    var allowedEvents: Set<String> = HashSet()

    @JvmStatic
    fun reset() {
        if (CrashGuard.isObjectCrashing(EventAllowList::class.java)) {
            return
        }
        try {
            enabled = false
            // Assigns a fresh set rather than clearing the old one, so a set already handed out is
            // left as it was.
            allowedEvents = HashSet()
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, EventAllowList::class.java)
        }
    }

    @JvmStatic
    fun initialize() {
        if (CrashGuard.isObjectCrashing(EventAllowList::class.java)) {
            return
        }
        try {
            fetchAllowedEvents()
            // If the fetch found no settings or no names, this is still the previous set, e.g.
            // empty after reset, so enabled is left as it was.
            val set = allowedEvents
            if (set == null || set.isEmpty()) {
                return
            }
            enabled = true
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, EventAllowList::class.java)
        }
    }

    @JvmStatic
    fun isEventAllowed(eventName: String): Boolean {
        if (CrashGuard.isObjectCrashing(EventAllowList::class.java)) {
            return false
        }
        try {
            // While disabled, every name is rejected, even one present in the set.
            return if (!enabled) {
                false
            } else {
                allowedEvents.contains(eventName)
            }
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, EventAllowList::class.java)
            return false
        }
    }

    fun fetchAllowedEvents() {
        if (CrashGuard.isObjectCrashing(this)) {
            return
        }
        try {
            val settings: AppSettings? =
                FetchedAppSettingsManager.queryAppSettings(SdkConfig.getApplicationId(), false)
            // Missing settings leave allowedEvents untouched.
            if (settings == null) {
                return
            }
            val events = settings.getEventNames().let { SettingsUtils.toStringSet(it) }
            if (events != null) {
                allowedEvents = events
            }
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, this)
        }
    }
}
