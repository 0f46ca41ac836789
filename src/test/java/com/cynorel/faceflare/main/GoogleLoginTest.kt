/*
 * Before MainActivity launches, signs a fresh device in anonymously with 20 credits. It then opens
 * Profile and logs in twice through GoogleSignInStandIn: a null email is a cancel that leaves no
 * binding, and an address binds the account and grants the bonus. logIn sets the email the sign-in
 * returns and taps the profile card's button, then the sheet's own. It then pumps the main looper
 * until a binding shows or its rounds run out.
 */
package com.cynorel.faceflare.main

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.network.ApiClient
import app.network.FaceFlareApi
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.StandInServer
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.SubscriptionRepository
import com.cynorel.faceflare.data.repository.UserRepository
import com.cynorel.standin.GoogleSignInStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** Profile → Log in → the device's Google sign-in (GoogleSignInStandIn) → the server's binding; or a cancel. */
@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {
    /**
     * The init block runs before the compose rule starts MainActivity, so the activity sees this
     * session.
     */
    init {
        HostServices.install(App.app)
        StandInServer.url
        UserManager.clearSession()
        SPUtils.getInstance().put("device_id", "test-" + UUID.randomUUID())
        runBlocking { UserRepository.performAnonymousLogin(App.app).getOrThrow() } // 20 credits
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each round where done is false advances the looper clock 100 ms and sleeps 20 ms. It never
     * fails by itself and leaves that to the asserts.
     */
    private fun idleUntil(times: Int = 100, done: () -> Boolean) = repeat(times) {
        if (!done()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    private fun logIn(email: String?) {
        GoogleSignInStandIn.email = email
        compose.onNodeWithText("Log in").performClick() // the profile card's button opens the login sheet
        compose.waitForIdle()
        compose.onAllNodes(hasText("Log in") and hasClickAction()).onLast().performClick() // the sheet's button
        // A cancel never produces a binding, so it waits only 20 rounds instead of 100.
        idleUntil(if (email == null) 20 else 100) { SubscriptionRepository.bindingInfoList.value.isNotEmpty() }
    }

    @Test
    fun logInBindsTheGoogleAccountAndCancelChangesNothing() {
        compose.onNodeWithText("Profile").performClick()
        // Waits for the profile page to show the 20-credit balance with no binding yet.
        idleUntil { UserManager.userFlow.value?.credits == 20 && SubscriptionRepository.bindingInfoList.value.isEmpty() } // the page's load
        logIn(null)
        compose.onNodeWithText("(not linked)", substring = true).assertExists()
        assertEquals(emptyList<Any>(), SubscriptionRepository.bindingInfoList.value)

        logIn("alice@example.com")
        assertEquals("Account linked! You got 10 bonus credits.", ShadowToast.getTextOfLatestToast())
        // Worked: 20 starting credits plus the 10 bonus gives 30.
        assertEquals(30, UserManager.userFlow.value?.credits) // the balance and binding the profile shows
        assertEquals("alice@example.com", SubscriptionRepository.bindingInfoList.value.single().email)
        val history = runBlocking {
            ApiClient.createService(FaceFlareApi::class.java).getCreditHistory("Bearer ${UserManager.getAccessToken()}", UserManager.getUserId())
        }.data!!.credits
        // The history lists the bonus as system_add ahead of the signup grant new_user.
        assertEquals(listOf("system_add", "new_user"), history.map { it.transType })
    }
}
