package com.cynorel.faceflare.analytics

import com.cynorel.App
import com.cynorel.StandInServer
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import java.net.URL
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** App.onCreate starts AnalyticsManager with the Firebase stand-in and the real Mixpanel library (sending to the stand-in server). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    private val firebase get() = FirebaseAnalytics.getInstance(App.app).loggedEvents

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out: $what" }; Thread.sleep(50) }
    }

    /** The events of this [run] that Mixpanel sent to the stand-in server (StandInServer points it there). */
    private fun mixpanelSent(): List<JSONObject> {
        AnalyticsManager.flush()
        val data = JSONObject(URL(StandInServer.url + "mixpanel/track").readText()).getJSONArray("data")
        return (0 until data.length()).map { data.getJSONObject(it) }
            .filter { it.getJSONObject("properties").optString("run") == run }
    }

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
        waitUntil("Mixpanel sent it") { mixpanelSent().any { it.getString("event") == "face_swap_start" } }
        val mp = mixpanelSent().first { it.getString("event") == "face_swap_start" }.getJSONObject("properties")
        assertEquals("photo", mp.getString("file_type"))
        assertEquals(42L, mp.getLong("cost_time"))
        assertFalse(mp.has("page_from"))
    }

    @Test
    fun disabledProviderGetsNothing() {
        AnalyticsManager.setProviderEnabled("Firebase", false)
        try {
            AnalyticsManager.trackNamedEvent("only_mixpanel", mapOf("run" to run, "btn_name" to "back"))
            // Firebase has the higher priority, so its turn is over once Mixpanel has sent the event.
            waitUntil("Mixpanel sent it") { mixpanelSent().any { it.getString("event") == "only_mixpanel" } }
            assertTrue(firebase.none { it.params.getString("run") == run })
        } finally {
            AnalyticsManager.setProviderEnabled("Firebase", true)
        }
    }
}
