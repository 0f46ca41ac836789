/*
 * Drives NewCreationDetailActivity for one template. open() launches it from a bare Activity the
 * way the home page does, then builds the screen from the intent that was started. Tests cover the
 * avatar row choosing the newest avatar, dialogs not surviving a recreate, the report icon
 * composing a mailto intent, and the toasts when a make cannot start. Each opened screen is
 * recorded in screens and destroyed after the test.
 */
package com.cynorel.faceflare.detail

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.cynorel.App
import com.cynorel.StandInServer
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.LoadingDialog
import com.cynorel.faceflare.base.dialog.NormalWhiteDialog
import com.cynorel.faceflare.components.FaceGalleryDialog
import com.cynorel.faceflare.data.model.Creator
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.db.entity.AvatarEntity
import database.DatabaseProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A template's detail screen, opened as the home page opens it. */
@RunWith(RobolectricTestRunner::class)
class TemplateDetailTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The file URL points at a path the server does not serve, which the download test needs for
     * its load-failed toast. The uuid is what the report mail must contain.
     */
    private val template = Template(uuid = "tpl-report", templateFileUrl = StandInServer.url + "media/missing.jpg", creator = Creator("c-1", "Ann", ""))

    private val screens = mutableListOf<ActivityController<*>>()

    private fun open(): NewCreationDetailActivity {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        // launch only asks home to start the screen; Robolectric does not start it, so the intent
        // is read back from the shadow.
        NewCreationDetailActivity.launch(home, 1, template)
        val intent = shadowOf(home).nextStartedActivity
        // Writing the intent to a Parcel throws if an extra, such as the template, cannot be
        // parceled. This catches what a real launch would hit.
        Parcel.obtain().apply { writeParcelable(intent, 0); recycle() } // the system parcels the intent to start the screen
        return Robolectric.buildActivity(NewCreationDetailActivity::class.java, intent).setup().also { screens += it }.get()
    }

    @After
    fun closeScreens() = screens.forEach { it.destroy() } // a live screen keeps later Compose tests from idling

    /** The avatar row starts on the newest avatar. */
    @Test
    fun theNewestAvatarIsTheCurrentOne() {
        val detail = open()
        val photo = File("../shared/faces/astronaut.jpg").absolutePath
        var done = false
        Thread {
            runBlocking {
                // Inserted on a worker thread because the calls block. Meanwhile the test thread
                // drains the main looper, so work the view model posts there can finish.
                listOf(1L, 2L).forEach { DatabaseProvider.getAvatarRepository().insertAvatar(AvatarEntity(it, it, "", photo, "", emptyArray())) }
                detail.viewModel.queryAvatarFromDb()
            }
            done = true
        }.start()
        // The main thread polls done, which the worker sets only after the insert and the query
        // have returned.
        while (!done) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // The avatar built with value 2 is the newer one, so it must be the current one.
        assertEquals(2L, detail.viewModel.currentAvatar.value!!.createTime)
    }

    /** A rotation while dialogs are up: the restored screen comes back without them, as their callers' parts are gone. */
    @Test
    fun dialogsShownAtARotationClose() {
        val detail = open()
        LoadingDialog.show(detail, "checking")
        NormalWhiteDialog(title = "Delete?") {}.showSafely(detail)
        FaceGalleryDialog(detail.viewModel, {}, {}, {}).showIfNotAdded(detail)
        shadowOf(Looper.getMainLooper()).idle()
        // Three fragments: the loading dialog, the white dialog and the face gallery dialog.
        assertEquals(3, detail.supportFragmentManager.fragments.size)
        // recreate rebuilds the activity as a rotation would. The empty list below shows that none
        // of the three dialogs came back.
        val restored = screens.last().recreate().get() as NewCreationDetailActivity
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), restored.supportFragmentManager.fragments)
    }

    @Test
    fun reportIconMailsAboutTheShownTemplate() {
        val detail = open()
        // The report icon is found by its content-description string resource.
        compose.onNodeWithContentDescription(App.app.getString(R.string.template_report_cd)).performClick()
        val mail = shadowOf(detail).nextStartedActivity
        assertEquals("mailto", mail.data!!.scheme)
        // The mail text is URL-encoded inside the data URI, so it is decoded before looking for
        // the template uuid line.
        assertTrue(Uri.decode(mail.dataString).contains("template_uuid: tpl-report"))
    }

    @Test
    fun aTemplateThatCannotBeDownloadedEndsWithAMessage() {
        val detail = open()
        val avatar = AvatarEntity(0, 0, "", "", "", emptyArray())
        // With the global busy flag set, starting a make only shows the please-wait toast.
        App.globalViewModel.setBusy(true) // another template download still running
        NewCreationDetailActivity.startMakeProcessStatic(detail, avatar, null, emptyList(), 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(App.app.getString(R.string.str_template_downloading_please_wait), ShadowToast.getTextOfLatestToast())
        App.globalViewModel.setBusy(false)
        NewCreationDetailActivity.startMakeProcessStatic(detail, avatar, null, emptyList(), 0) // the server has no such file
        // Up to 100 rounds, each advancing the looper clock 100 ms and sleeping 20 ms, until the
        // load-failed toast appears; at most about 10 s of looper time.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() != App.app.getString(R.string.str_load_failed)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) } }
        assertEquals(App.app.getString(R.string.str_load_failed), ShadowToast.getTextOfLatestToast())
        // No started activity means the failed download opened no further screen.
        assertNull(shadowOf(detail).nextStartedActivity)
    }
}
