package com.cynorel.faceflare.nsfw

import android.graphics.Bitmap
import com.cynorel.StandInServer
import com.cynorel.faceflare.data.manager.NSFWConfigManager
import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.tensorflow.lite.Interpreter

/** The NSFW gate: remote thresholds (NSFWConfigManager) decide whether a score blocks an image. */
@RunWith(RobolectricTestRunner::class)
class NsfwGateTest {
    @Test
    fun remoteThresholdsDecideBlocking() = runBlocking {
        StandInServer.url
        NSFWConfigManager.initialize()
        RemoteConfigRepository.fetchConfig("nsfw", forceRefresh = true).getOrThrow()
        repeat(50) { if (NSFWDetector.customImageThreshold != 0.2f) return@repeat; Thread.sleep(20) }
        assertEquals(0.3f, NSFWDetector.customImageThreshold)
        assertEquals(0.4f, NSFWDetector.templateThreshold)
        // the model asset is absent here: hand the detector the TFLite stand-in (its NSFW score is 0)
        NSFWDetector::class.java.getDeclaredField("interpreter").apply { isAccessible = true }
            .set(null, Interpreter(ByteBuffer.allocate(0)))
        val photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        assertFalse(NSFWDetector.isNSFW(photo, NSFWScenario.CUSTOM_IMAGE))
        NSFWDetector.setThresholds(customImage = -1f) // clamped to 0: a score of 0 reaches it
        assertTrue(NSFWDetector.isNSFW(photo, NSFWScenario.CUSTOM_IMAGE))
        assertFalse(NSFWDetector.isNSFW(photo, NSFWScenario.TEMPLATE))
    }
}
