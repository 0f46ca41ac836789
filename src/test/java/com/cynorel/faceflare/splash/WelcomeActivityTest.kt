/*
 * Walks WelcomeActivity's first launch: the language step shows its follow-system option, Confirm
 * ends it, and Agree accepts the disclaimer. After that the guide screen starts, and the language
 * step is recorded so it is not asked again.
 */
package com.cynorel.faceflare.splash

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cynorel.faceflare.utils.LanguageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<WelcomeActivity>()

    @Test
    fun firstLaunchAsksLanguageThenDisclaimerThenOpensTheGuide() {
        rule.onNodeWithText("Follow system").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Agree").performClick()
        // Lets the work posted after Agree run before the test reads the started activity.
        rule.waitForIdle()
        val next = shadowOf(rule.activity).nextStartedActivity
        assertEquals(NewUserGuideActivity::class.java.name, next.component!!.className)
        assertFalse(LanguageHelper.shouldShowLanguageSetup(rule.activity))
    }
}
