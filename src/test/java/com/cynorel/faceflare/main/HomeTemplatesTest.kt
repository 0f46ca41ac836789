/*
 * Renders HomeSections in a bare ComponentActivity and checks the categories loaded into
 * App.globalViewModel, and that a category's "See all" starts a list for that category. It then
 * opens TemplateListActivity for "Video" and scrolls its grid to the first template and to the
 * end. pumpUntil advances the main looper in 50 ms steps until a condition holds or 60 seconds of
 * wall time pass. Each test destroys its activity at the end.
 */
package com.cynorel.faceflare.main

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import com.cynorel.App
import com.cynorel.faceflare.main.home.HomeSections
import com.cynorel.faceflare.template.TemplateListActivity
import com.cynorel.faceflare.utils.DebounceClickManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home page's templates per category and the template list's category pages, from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTemplatesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun pumpUntil(what: String, cond: () -> Boolean) {
        // The deadline is wall-clock time, so the loop still ends with the named timeout whatever
        // the looper does.
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
    }

    /**
     * Matches the vertically scrollable node; onNode fails if none or more than one matches.
     */
    private val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    @Test
    fun homeShowsEachCategoryAndSeeAllOpensItsList() {
        // Registers ComponentActivity with the package manager so Robolectric can build and set it
        // up.
        shadowOf(App.app.packageManager).addActivityIfNotPresent(ComponentName(App.app, ComponentActivity::class.java))
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val home = screen.get().apply { setContent { HomeSections(PaddingValues()) } }
        pumpUntil("home sections") { App.globalViewModel.categoryTemplates.value.isNotEmpty() }
        assertEquals(listOf("Trending", "Portraits", "Video"), App.globalViewModel.categoryTemplates.value.map { it.category })
        // Lazy lists compose only items near the viewport. Scrolling down to "Duo Clip" first
        // brings the later sections into the tree before looking for See all.
        compose.onNode(vertical).performScrollToNode(hasText("Duo Clip"))
        DebounceClickManager.canClick.set(true) // an earlier test's click may have left it closed (its reopening is dropped with that test's looper)
        // The See all picked is the one with a sibling text "Video", which tells it apart from the
        // other sections' buttons.
        compose.onNode(hasText("See all") and hasAnySibling(hasText("Video"))).performClick()
        // The category reaches the list screen in the "category_name" extra, the same extra the
        // second test passes.
        assertEquals("Video", shadowOf(home).nextStartedActivity.getStringExtra("category_name"))
        screen.destroy() // the banner's endless auto-scroll would keep later tests' Compose from getting idle
    }

    @Test
    fun templateListLoadsCategoriesAndOpensTheChosenOne() {
        val intent = Intent(App.app, TemplateListActivity::class.java).putExtra("category_name", "Video")
        val screen = Robolectric.buildActivity(TemplateListActivity::class.java, intent).setup()
        // The grid's items are keyed by template uuid: tpl-007 is the first of the stand-in's "Video".
        pumpUntil("the chosen category's templates") { runCatching { compose.onNode(vertical).performScrollToKey("tpl-007") }.isSuccess }
        // Reaching the "No more data" row shows the grid was paged to its end.
        compose.onNode(vertical).performScrollToNode(hasText("No more data"))
        screen.destroy()
    }
}
