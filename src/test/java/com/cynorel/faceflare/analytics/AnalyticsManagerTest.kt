package com.cynorel.faceflare.analytics

import android.database.sqlite.SQLiteDatabase
import com.cynorel.App
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

/**
 * App.onCreate starts AnalyticsManager with the Firebase stand-in and the real Mixpanel library. The
 * manager keeps the providers of the first Application of the JVM, whose Mixpanel worker does not
 * outlive Robolectric's reset of that test's databases; so the manager's Mixpanel calls are seen in the
 * provider's log, and what Mixpanel records is checked with a provider of this test's Application.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    private val firebase get() = FirebaseAnalytics.getInstance(App.app).loggedEvents
    private val run = UUID.randomUUID().toString()
    private val mixpanelLog = CopyOnWriteArrayList<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "MixpanelAnalytics") mixpanelLog += message
        }
    }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out: $what" }; Thread.sleep(50) }
    }

    @Before
    fun managerStarted() {
        Timber.plant(tree)
        waitUntil("AnalyticsManager initialized") {
            AnalyticsManager.trackNamedEvent("probe")
            firebase.any { it.name == "probe" }
        }
    }

    @After
    fun uproot() = Timber.uproot(tree)

    @Test
    fun eventReachesBothProvidersWithItsParameters() {
        AnalyticsManager.trackNamedEvent("face_swap_start", mapOf("run" to run, "file_type" to "photo", "cost_time" to 42L, "page_from" to null))
        waitUntil("Firebase got it") { firebase.any { it.name == "face_swap_start" && it.params.getString("run") == run } }
        val fb = firebase.first { it.name == "face_swap_start" && it.params.getString("run") == run }.params
        assertEquals("photo", fb.getString("file_type"))
        assertEquals(42L, fb.getLong("cost_time"))
        assertFalse(fb.containsKey("page_from"))
        waitUntil("Mixpanel got it") { "track face_swap_start" in mixpanelLog }
    }

    @Test
    fun disabledProviderGetsNothing() {
        AnalyticsManager.setProviderEnabled("Firebase", false)
        try {
            AnalyticsManager.trackNamedEvent("only_mixpanel", mapOf("run" to run, "btn_name" to "back"))
            // Firebase has the higher priority, so its turn is over once Mixpanel has the event.
            waitUntil("Mixpanel got it") { "track only_mixpanel" in mixpanelLog }
            assertTrue(firebase.none { it.params.getString("run") == run })
        } finally {
            AnalyticsManager.setProviderEnabled("Firebase", true)
        }
    }

    /**
     * What the Mixpanel library queued for sending, in this Application's database (read, not sent: Mixpanel
     * sends nowhere if its own host resolves to this machine, as on some build machines).
     */
    private fun mixpanelQueue(): List<JSONObject> = runCatching {
        SQLiteDatabase.openDatabase(App.app.getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM events", null).use { c ->
                generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }.toList()
            }
        }
    }.getOrDefault(emptyList()) // (a database that Mixpanel is still creating has no table yet)

    @Test
    fun mixpanelQueuesTheEventWithItsParameters() {
        val provider = MixpanelAnalyticsProvider()
        provider.initialize(App.app, mapOf("project_token" to App.MIXPANEL_PROJECT_TOKEN))
        provider.trackEvent(AnalyticsEvent("face_swap_complete", mapOf("run" to run, "file_type" to "video", "cost_time" to 7L)))
        var props: JSONObject? = null
        waitUntil("Mixpanel queued it") {
            props = mixpanelQueue().map { it.getJSONObject("properties") }.firstOrNull { it.optString("run") == run }
            props != null
        }
        assertEquals("video", props!!.getString("file_type"))
        assertEquals(7L, props!!.getLong("cost_time"))
    }
}
