/*
 * Tests the NSFW check in two ways. The first test loads remote thresholds and scores a drawn
 * bitmap under two scenarios. The second picks photos on the detail screen and checks that a
 * skin-toned photo is refused while a face photo is accepted. Both wait with pumpUntil until
 * NSFWDetector.isReady(), because the classifier loads in the background.
 */
package com.cynorel.faceflare.nsfw

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.StandInServer
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.NSFWConfigManager
import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The NSFW check that App starts: remote thresholds (NSFWConfigManager) decide whether a score blocks an image. */
@RunWith(RobolectricTestRunner::class)
class NsfwGateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * One colour used to fill the test bitmaps in both tests.
     */
    private val skinTone = Color.rgb(224, 172, 140)

    /**
     * Same polling as elsewhere: a 30 s wall-clock deadline, with the looper advanced 50 ms per
     * poll.
     */
    private fun pumpUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
    }

    @Test
    fun remoteThresholdsDecideBlocking() = runBlocking {
        // The value is discarded; reading it only makes StandInServer initialise before the config
        // fetch.
        StandInServer.url
        NSFWConfigManager.initialize()
        RemoteConfigRepository.fetchConfig("nsfw", forceRefresh = true).getOrThrow()
        // Up to 50 turns, 20 ms apart (about 1 s), while the image threshold still equals 0.2f.
        // return@repeat only skips that turn's sleep, so once the value changes the remaining
        // turns end at once.
        repeat(50) { if (NSFWDetector.customImageThreshold != 0.2f) return@repeat; Thread.sleep(20) }
        assertEquals(0.3f, NSFWDetector.customImageThreshold)
        assertEquals(0.4f, NSFWDetector.templateThreshold)
        pumpUntil("classifier loaded") { NSFWDetector.isReady() }
        // skin tone over the top 35%: scored 0.35, above the image threshold, below the template's
        val photo = Bitmap.createBitmap(224, 224, Bitmap.Config.ARGB_8888)
        // 78 of 224 rows is about 35% of the image, which matches the stated 0.35 score.
        Canvas(photo).drawRect(0f, 0f, 224f, 78f, Paint().apply { color = skinTone })
        // A score of 0.35 is above the image threshold of 0.3 but below the template threshold of
        // 0.4, so one bitmap is blocked in one scenario and passed in the other.
        assertTrue(NSFWDetector.isNSFW(photo, NSFWScenario.CUSTOM_IMAGE))
        assertFalse(NSFWDetector.isNSFW(photo, NSFWScenario.TEMPLATE))
    }

    /** A picked photo that is mostly skin tone is refused with the "sensitive content" message; the astronaut passes. */
    @Test
    fun detailScreenRefusesASensitivePhoto() {
        HostServices.install(App.app)
        val skin = File(App.app.cacheDir, "skin.jpg").apply {
            // A 300×400 JPEG filled entirely with the skin colour, written to the cache dir.
            outputStream().use { Bitmap.createBitmap(IntArray(300 * 400) { skinTone }, 300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val astronaut = File("../shared/faces/astronaut.jpg")
        val screen = Robolectric.buildActivity(NewCreationDetailActivity::class.java).setup()
        val detail = screen.get()
        pumpUntil("classifier loaded") { NSFWDetector.isReady() }
        // Taps the add-photo button, then answers the started picker request with RESULT_OK and
        // the file's Uri, as if the photo had been chosen.
        fun pick(photo: File) {
            compose.onNodeWithText(App.app.getString(R.string.str_add_target_photo)).performClick()
            shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        pick(skin)
        pumpUntil("refused") { ShadowToast.getTextOfLatestToast() == App.app.getString(R.string.sensitive_content) }
        // A refused photo does not become the selection.
        assertNull(detail.viewModel.selectedImageUri.value)
        pick(astronaut)
        // The astronaut passing is shown by a detected face; its Uri is then the selection.
        pumpUntil("face found") { detail.viewModel.detectedFaces.value.isNotEmpty() }
        assertEquals(Uri.fromFile(astronaut), detail.viewModel.selectedImageUri.value)
        screen.destroy() // a live screen keeps later Compose tests from idling
    }
}
