package com.cynorel.faceflare.analytics

import android.database.sqlite.SQLiteDatabase
import com.cynorel.App
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** App.onCreate starts AnalyticsManager with the Firebase stand-in and the real Mixpanel library (no server). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    private val firebase get() = FirebaseAnalytics.getInstance(App.app).loggedEvents

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out: $what" }; Thread.sleep(50) }
    }

    /**
     * The events Mixpanel queued in its database (it cannot reach its server here). The manager keeps
     * the providers of the first Application of this JVM, so its database may sit in the data dir of
     * an earlier test: every Robolectric data dir is searched, and [run] tells this run's events apart.
     */
    private fun mixpanelQueue(): List<JSONObject> =
        App.app.dataDir.parentFile!!.parentFile!!.listFiles { f -> f.name.startsWith("robolectric-") }.orEmpty()
            .map { File(it, "${App.app.packageName}-dataDir/databases/mixpanel") }.filter { it.exists() }
            .flatMap { file ->
                runCatching { // (a database that Mixpanel is still creating has no table yet)
                    SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                        db.rawQuery("SELECT data FROM events", null).use { c ->
                            generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }.toList()
                        }
                    }
                }.getOrDefault(emptyList())
            }.filter { it.getJSONObject("properties").optString("run") == run }

    private val run = UUID.randomUUID().toString()

    @Before
    fun managerStarted() = waitUntil("AnalyticsManager initialized") {
        AnalyticsManager.trackNamedEvent("probe")
        firebase.any { it.name == "probe" }
    }

    @Test
    fun eventReachesBothProvidersWithItsParameters() {
        AnalyticsManager.trackNamedEvent("face_swap_start", mapOf("run" to run, "file_type" to "photo", "cost_time" to 42L, "page_from" to null))
        waitUntil("Firebase got it") { firebase.any { it.name == "face_swap_start" && it.params.getString("run") == run } }
        val fb = firebase.first { it.name == "face_swap_start" && it.params.getString("run") == run }.params
        assertEquals("photo", fb.getString("file_type"))
        assertEquals(42L, fb.getLong("cost_time"))
        assertFalse(fb.containsKey("page_from"))
        waitUntil("Mixpanel queued it") { mixpanelQueue().any { it.getString("event") == "face_swap_start" } }
        val mp = mixpanelQueue().first { it.getString("event") == "face_swap_start" }.getJSONObject("properties")
        assertEquals("photo", mp.getString("file_type"))
        assertEquals(42L, mp.getLong("cost_time"))
        assertFalse(mp.has("page_from"))
    }

    @Test
    fun disabledProviderGetsNothing() {
        AnalyticsManager.setProviderEnabled("Firebase", false)
        try {
            AnalyticsManager.trackNamedEvent("only_mixpanel", mapOf("run" to run, "btn_name" to "back"))
            // Firebase has the higher priority, so its turn is over once Mixpanel has queued the event.
            waitUntil("Mixpanel queued it") { mixpanelQueue().any { it.getString("event") == "only_mixpanel" } }
            assertTrue(firebase.none { it.params.getString("run") == run })
        } finally {
            AnalyticsManager.setProviderEnabled("Firebase", true)
        }
    }
}
