/*
 * Checks under Robolectric that debounceClickable ignores a second click made right after the
 * first, and accepts a later click once the main looper's clock has moved on by 1600 ms. A rule
 * chain registers ComponentActivity with the shadow package manager before the compose rule
 * launches it, so the outer statement must run first.
 */
package app.navigation

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClickModifiersTest {
    /**
     * This is not a rule on its own; it runs only as the inner link of the chain below, after the
     * activity is registered.
     */
    private val rule = createAndroidComposeRule<ComponentActivity>()

    // The app's manifest has no ComponentActivity: declare it to the package manager first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(rule)

    @Test
    fun debounceClickableDropsASecondClickInsideTheWindow() {
        var clicks = 0
        rule.setContent { Box(Modifier.size(50.dp).testTag("b").debounceClickable { clicks++ }) }
        rule.onNodeWithTag("b").performClick()
        rule.onNodeWithTag("b").performClick()
        assertEquals(1, clicks)
        // Moving the main looper's clock forward by 1600 ms takes it past the debounce window, so
        // the third click counts; this bears out only that the window is at most 1600 ms.
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS)
        rule.onNodeWithTag("b").performClick()
        assertEquals(2, clicks)
    }
}
