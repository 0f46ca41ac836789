/*
 * Calls SplashManager.routeOnLaunch three times as its stored marks are set one by one. First it
 * opens the guide, after the demo mark the new-user screen, and after the first-launch mark the
 * main callback. next() pops the started intent, so each check sees only the latest route.
 */
package com.cynorel.faceflare.splash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashManagerTest {
    @Test
    fun routeOnLaunchGoesGuideThenNewUserThenMain() {
        // The activity is created but not set up; it only serves as the context to start from.
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).get()
        var toMain = 0
        fun next() = shadowOf(activity).nextStartedActivity?.component?.className
        SplashManager.routeOnLaunch(activity) { toMain++ }
        assertEquals(NewUserGuideActivity::class.java.name, next())
        SplashManager.markFaceSwapDemoShown(activity)
        SplashManager.routeOnLaunch(activity) { toMain++ }
        assertEquals(NewUserActivity::class.java.name, next())
        SplashManager.markFirstLaunchDone(activity)
        SplashManager.routeOnLaunch(activity) { toMain++ }
        assertNull(next())
        // The main callback ran only once, on the third route.
        assertEquals(1, toMain)
    }
}
