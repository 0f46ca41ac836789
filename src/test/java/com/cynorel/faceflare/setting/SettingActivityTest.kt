package com.cynorel.faceflare.setting

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.cynorel.App
import com.cynorel.StandInServer
import com.cynorel.faceflare.utils.DebounceClickManager
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Settings' rate, feedback and update rows, the update answered by the stand-in server, then failed by its absence. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingActivity>()

    @Test
    fun rateLeadsToFeedbackThatIsSentAndTheUpdateCheckShowsTheUpdateOrItsFailure() {
        DebounceClickManager.canClick.set(true) // an earlier test's click may have left it closed (its reopening is dropped with that test's looper)
        compose.onNodeWithText("Rate FaceFlare").performScrollTo().performClick()
        compose.onNodeWithText("1 to 4 stars").performClick()
        compose.onNodeWithText("Quality").performClick()
        compose.onNodeWithText("Submit").performClick()
        compose.waitUntil(30_000) {
            FirebaseAnalytics.getInstance(App.app).loggedEvents.any { it.name == "user_feedback_submitted" && it.params.getString("problems") == "Quality" }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the rows' click debounce
        compose.onNodeWithText("Check for updates").performScrollTo().performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Update available").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Later").performClick()
        StandInServer.stop() // the check's connection now fails
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.onNodeWithText("Check for updates").performScrollTo().performClick()
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Could not check for updates" }
    }
}
