package com.cynorel.faceflare.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.StandInServer
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.UUID

/** (Kept out of src/test/java: with MainActivity in the build (screens-F), startSignsIn… fails after the restricted test
 * (home templates stay empty: HomeSections' LaunchedEffect never runs in the second activity); alone the JVM aborted natively.)
 * MainActivity's start: anonymous sign-in against the stand-in server, restriction check, home templates. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() { StandInServer.url }
    }

    private fun start(deviceId: String): MainActivity {
        UserManager.clearSession()
        SPUtils.getInstance().put("device_id", deviceId)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        return activity
    }

    private fun texts(v: View): List<String> = when {
        v is RootForTest -> collect(v.semanticsOwner.unmergedRootSemanticsNode)
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collect(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { collect(it) }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // taller than the default, so the lazy home list composes its template rows
    fun startSignsInAndHomeShowsTheServersTemplates() {
        val deviceId = "test-main-" + UUID.randomUUID()
        val activity = start(deviceId)
        assertTrue(UserManager.isLoggedIn)
        assertTrue(File("target/stand-in-server.log").readText().contains("/api/v1/auth/signin/anonymous"))
        val shown = activity.viewModel.templates.value.mapNotNull { it.name }
        assertTrue(shown.isNotEmpty())
        assertTrue(texts(activity.window.decorView).containsAll(shown.take(2)))
    }

    @Test
    fun restrictedAccountBlocksTheAppWithTheAccountMessage() {
        try {
            start("blocked-" + UUID.randomUUID())
            assertTrue(UserRepository.restrictionFlow.value)
            assertEquals("account", UserRepository.restrictionReasonFlow.value)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertTrue(texts(dialog.window!!.decorView).contains(App.app.getString(R.string.str_account_abnormal_message)))
        } finally { // leave an unrestricted session behind for other tests
            UserManager.clearSession()
            SPUtils.getInstance().put("device_id", "test-" + UUID.randomUUID())
            runBlocking { UserRepository.performAnonymousLogin(App.app); UserRepository.refreshAccountRestriction(true) }
        }
    }
}
