package com.cynorel.faceflare.main

import android.os.Looper
import com.cynorel.faceflare.template.TemplateViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home page's random templates and the template list's category pages, from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTemplatesTest {
    private fun idle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    @Test
    fun homeAndTemplateListGetTheServersTemplates() {
        val home = HomeViewModel().apply { loadTemplates() }
        idle()
        assertTrue(home.templates.value.size in 1..10)
        val list = TemplateViewModel().apply { loadTemplateCategory() }
        idle()
        val category = list.categories.value.first()
        list.fetchTemplates(category.uuid, forceRefresh = true)
        idle()
        assertTrue(list.templates.value.isNotEmpty() && list.templates.value.all { it.categoryUuid == category.uuid })
    }
}
