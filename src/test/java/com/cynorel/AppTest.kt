/*
 * Boots the app under Robolectric and checks that App.app is the Application instance. It also
 * checks that R.string.app_name and R.drawable.arrow resolve to entries with those names, so the
 * generated R ids match the packaged resources.
 */
package com.cynorel

import androidx.test.core.app.ApplicationProvider
import com.cynorel.faceflare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartsAndResolvesResourcesByTheIdsOfRJava() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertSame(app, App.app)
        assertEquals("app_name", app.resources.getResourceEntryName(R.string.app_name))
        assertTrue(app.getString(R.string.app_name).isNotBlank())
        assertEquals("arrow", app.resources.getResourceEntryName(R.drawable.arrow))
        assertNotNull(app.getDrawable(R.drawable.arrow))
    }
}
