/*
 * Robolectric tests that drive the make screen end to end and wait for one visible outcome: the
 * result screen starting, the activity finishing, a toast, a saved database row or a lower credit
 * balance. Face detection, sign-in and database reads run on plain threads inside runBlocking.
 * Meanwhile the test thread keeps turning the main looper through pumpUntil, so work posted back
 * to the main thread can finish. startMake installs host services and waits for the model before
 * it builds any screen. It then builds the make screen from the intent that the detail screen just
 * started.
 */
package com.cynorel.faceflare.make

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.MultiFaceDetector
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import com.cynorel.faceflare.make.newmake.NewMakeActivity
import com.cynorel.faceflare.result.MakeResultActivity
import database.DatabaseProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The make screen (NewMakeActivity) running a photo swap, started from the detail screen. */
@RunWith(RobolectricTestRunner::class)
class NewMakeActivityTest {
    /** Compose's test clock: the screen's endless progress spinner would keep Robolectric's looper busy. */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The path is relative to the process working directory, so the photos are found only when the
     * tests run from the module directory.
     */
    private val faces = File("../shared/faces")

    /**
     * Polls cond and, between polls, advances the main looper by 50 ms and sleeps 10 ms of real
     * time. The deadline is wall-clock: a condition that never turns true throws "timed out: what"
     * after about 60 s of real time, however much looper time has passed.
     */
    private fun pumpUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // Without idleFor, results that worker threads post to the main thread are never
            // delivered and cond stays false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
    }

    /** The astronaut as an avatar. */
    private fun avatar(): AvatarEntity {
        val source = File(faces, "astronaut.jpg")
        var points: Array<Float>? = null
        // single() throws if the photo yields zero faces or more than one. The exception ends this
        // thread without setting points, so the wait below times out instead of failing here.
        Thread { points = runBlocking { MultiFaceDetector.detectFromUri(App.app, Uri.fromFile(source)).single().facePoints } }.start()
        pumpUntil("avatar face") { points != null }
        return AvatarEntity(0, 0, "", source.absolutePath, "", points!!)
    }

    /** The make screen as the detail screen ([start] null) or [start] opens it, with the astronaut as the avatar. */
    private fun startMake(target: File, coinCost: Int, start: ((NewCreationDetailActivity, AvatarEntity) -> Unit)? = null): NewMakeActivity {
        // Host services must be in place before the model download and the activities below use
        // them.
        HostServices.install(App.app)
        App.app.downloadModel()
        // downloadModel only starts the download; the modelReady flag shows when it has finished.
        pumpUntil("model ready") { App.app.modelReady.value }
        val avatar = avatar()
        val detail = Robolectric.buildActivity(NewCreationDetailActivity::class.java).setup().get()
        // With start null, the detail screen's static helper starts a single-target make with no
        // extra entries and the given coin cost. A non-null start replaces that call, and target
        // is then unused.
        start?.invoke(detail, avatar) ?: NewCreationDetailActivity.startMakeProcessStatic(detail, avatar, Uri.fromFile(target), emptyList(), coinCost)
        // nextStartedActivity also removes the intent from the shadow's queue, so later checks see
        // only activities started after this one.
        return Robolectric.buildActivity(NewMakeActivity::class.java, shadowOf(App.app).nextStartedActivity).setup().get()
    }

    /**
     * The wait ends only when autoLogin returns true; a false result leaves it to time out. The
     * returned quota is the balance that the charge checks subtract from, and !! throws if the
     * quota flow is still null.
     */
    private fun signIn(): Int {
        var signedIn = false
        Thread { signedIn = runBlocking { UserManager.autoLogin(App.app) } }.start()
        pumpUntil("sign-in") { signedIn }
        return UserManager.quotaFlow.value!!
    }

    /**
     * Reads every image project's result path, so the list can include rows saved by other tests
     * in the same JVM.
     */
    private fun savedCreations(): List<String?> {
        var saved: List<String?>? = null
        Thread { saved = runBlocking { DatabaseProvider.getAvatarRepository().getAllImageProjects().map { it.resultImagePath } } }.start()
        pumpUntil("creations read") { saved != null }
        return saved!!
    }

    @Test
    fun photoMakeSavesTheSwapChargesItAndOpensTheResult() {
        // Balance before the make; the test later waits for exactly coinCost (2) to be taken from
        // it.
        val credits = signIn()
        val target = File(faces, "messi5.jpg")
        val activity = startMake(target, coinCost = 2)
        var next: android.content.Intent? = null
        // Each poll pops the next started activity; null means nothing has started yet.
        pumpUntil("result screen") { next = shadowOf(App.app).nextStartedActivity; next != null }
        assertEquals(MakeResultActivity::class.java.name, next!!.component!!.className)
        assertTrue(activity.isFinishing)
        // The result extra is a file Uri, so its path names the written result image.
        val result = File(next!!.getParcelableExtra<Uri>("resultUri")!!.path!!)
        assertEquals(Uri.fromFile(target), next!!.getParcelableExtra<Uri>("sourceUri"))
        val out = BitmapFactory.decodeFile(result.path)
        val orig = BitmapFactory.decodeFile(target.path)
        // The swap keeps the target's width.
        assertEquals(orig.width, out.width)
        // Compares one pixel at half the width and a third of the height. On a 400×600 image that
        // pixel is (200, 200), and it must differ between source and result.
        assertNotEquals(orig.getPixel(orig.width / 2, orig.height / 3), out.getPixel(out.width / 2, out.height / 3))
        assertTrue(result.path in savedCreations())
        // The charge may land after the result screen opens, so the test waits for it rather than
        // asserting once.
        pumpUntil("charged") { UserManager.quotaFlow.value == credits - 2 }
    }

    @Test
    fun batchMakeSavesEveryPhotoAndChargesOnce() {
        val credits = signIn()
        val targets = listOf(File(faces, "messi5.jpg"), File(faces, "no_face.jpg"))
        // The batch start covers both photos at a cost of 1.
        val activity = startMake(targets[0], 1) { detail, avatar ->
            NewMakeActivity.startBatchMake(detail, avatar, ArrayList(targets.map { Uri.fromFile(it) }), 1)
        }
        pumpUntil("done") { activity.isFinishing }
        // Result paths end in _0 or _1 by photo index. takeLast(2) keeps the last two such rows in
        // the repository's order when older runs left others behind.
        val saved = savedCreations().filter { it!!.contains("_0.jpg") || it.contains("_1.jpg") }.takeLast(2)
        assertEquals(2, saved.size)
        // The photo without a face is kept as it was.
        val kept = BitmapFactory.decodeFile(saved.single { it!!.endsWith("_1.jpg") })
        // The kept photo has the same width as the faceless original.
        assertEquals(BitmapFactory.decodeFile(targets[1].path).width, kept.width)
        // Two photos but one charge of 1 in total, not 1 per photo.
        pumpUntil("charged") { UserManager.quotaFlow.value == credits - 1 }
    }

    /** Fresh install: "Start face swap" downloads the model first; the next tap shows the notice, whose Allow starts the make. */
    @Test
    fun startOnAFreshInstallDownloadsTheModelFirst() {
        // Removing this key lets the usage notice appear on the second tap.
        SPUtils.getInstance().remove("FunctionUsageNotificationShow")
        // Unlike startMake, no downloadModel call is made here, so the model starts out not ready.
        HostServices.install(App.app)
        val avatar = avatar()
        val detail = Robolectric.buildActivity(NewCreationDetailActivity::class.java).setup().get()
        // Target photo and avatar go straight into the view model instead of through the picker.
        detail.viewModel.selectedImageUri.value = Uri.fromFile(File(faces, "messi5.jpg"))
        detail.viewModel.currentAvatar.value = avatar
        // the button lies below this host's small screen: its click action, as a tap runs it
        val start = compose.onNodeWithText(App.app.getString(R.string.start_face_swap))
        assertFalse(App.app.modelReady.value)
        start.performSemanticsAction(SemanticsActions.OnClick)
        pumpUntil("model ready") { App.app.modelReady.value }
        // The first tap only downloaded the model; no activity was started.
        assertNull(shadowOf(App.app).nextStartedActivity)
        start.performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(App.app.getString(R.string.str_allow)).performClick()
        // The make screen is built from the intent that Allow started, and the test then waits for
        // it to open the result screen.
        Robolectric.buildActivity(NewMakeActivity::class.java, shadowOf(App.app).nextStartedActivity).setup()
        pumpUntil("result screen") { shadowOf(App.app).nextStartedActivity?.component?.className == MakeResultActivity::class.java.name }
    }

    @Test
    fun unreadableTargetEndsTheMakeWithAMessage() {
        // The target file cannot be read. Only a non-empty toast is required, not its exact text.
        val activity = startMake(File(faces, "missing.jpg"), coinCost = 2)
        pumpUntil("closed") { activity.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    @Test
    fun multiFaceMakeWithoutATargetEndsWithAMessage() {
        // A multi-face swap is started from a bare Activity with a null target and no faces. The
        // make screen must close and show the make-failed string.
        NewMakeActivity.startMultiFaceSwap(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), null, emptyList())
        val activity = Robolectric.buildActivity(NewMakeActivity::class.java, shadowOf(App.app).nextStartedActivity).setup().get()
        pumpUntil("closed") { activity.isFinishing }
        assertEquals(App.app.getString(R.string.str_make_fail), ShadowToast.getTextOfLatestToast())
    }
}
