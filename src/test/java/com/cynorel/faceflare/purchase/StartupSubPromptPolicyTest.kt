/*
 * Walks StartupSubPromptPolicy's rules using the values it keeps in SPUtils: launches since the
 * last prompt and the time of the last prompt. A prompt needs three launches, and from the second
 * prompt on also three days. Passing true to shouldPrompt blocks it. After five prompts no more
 * are given, and a discount is offered instead.
 */
package com.cynorel.faceflare.purchase

import com.blankj.utilcode.util.SPUtils
import com.cynorel.faceflare.purchase.StartupSubPromptPolicy.incrementLaunchesSincePrompt
import com.cynorel.faceflare.purchase.StartupSubPromptPolicy.recordPromptShown
import com.cynorel.faceflare.purchase.StartupSubPromptPolicy.shouldPrompt
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupSubPromptPolicyTest {
    private fun launches(n: Int) = repeat(n) { incrementLaunchesSincePrompt() }
    /**
     * Backdates the last prompt: 3 days gives 3 × 86,400,000 = 259,200,000 ms before now.
     */
    private fun daysAgo(days: Int) = SPUtils.getInstance()
        .put(StartupSubPromptPolicy.lastPromptTimeKey, System.currentTimeMillis() - days * 86_400_000L)

    @Test
    fun promptsAtMostFiveTimesEachAfterThreeLaunchesAndThreeDays() {
        // Clearing all preferences starts every counter from zero.
        SPUtils.getInstance().clear()
        launches(2)
        assertFalse(shouldPrompt(false))
        launches(1)
        assertTrue(shouldPrompt(false))
        assertFalse(shouldPrompt(true))
        recordPromptShown()
        launches(3)
        daysAgo(2)
        assertFalse(shouldPrompt(false))
        daysAgo(3)
        assertTrue(shouldPrompt(false))
        // Four more rounds bring the total to five shown prompts, after which shouldPrompt stays
        // false even with the launch and day rules met.
        repeat(4) { recordPromptShown(); launches(3); daysAgo(3) }
        assertFalse(shouldPrompt(false))
        assertTrue(StartupSubPromptPolicy.shouldShowDiscount(false))
    }
}
