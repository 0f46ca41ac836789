package com.cynorel.faceflare.detail

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Faces in real photos (../shared/faces) through the app's MultiFaceDetector. */
@RunWith(RobolectricTestRunner::class)
class FaceDetectionTest {

    /** Detector results arrive on the main looper (Task listeners), so the test thread pumps it. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> onMainLooper(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return runBlocking { job.await() }
    }

    @Before
    fun install() = HostServices.install(App.app)

    private fun detect(name: String) = onMainLooper {
        MultiFaceDetector.detectFromUri(App.app, Uri.fromFile(File("../shared/faces/$name")))
    }

    @Test
    fun findsTheFacesOfEachPhoto() {
        val one = detect("astronaut.jpg").single()
        assertTrue(File(one.croppedFacePath).length() > 0)
        // landmarks in the photo's pixels, eyes inside the face box
        assertTrue(one.facePoints[0] in one.boundingBox.left..one.boundingBox.right)
        assertEquals(2, detect("two_faces.jpg").size)
        assertEquals(0, detect("no_face.jpg").size)
    }

    /** Picking an avatar face: landmarks in the saved crop's pixels; none (= "face not found") without a face. */
    @Test
    fun faceSelectionCropsTheFaceOrReportsNone() {
        fun select(name: String): Pair<String, Array<Float>> {
            var got: Pair<String, Array<Float>>? = null
            FaceDetectorManager.startFaceSelection(App.app, BitmapFactory.decodeFile("../shared/faces/$name"),
                { _, path, points -> got = path to points }, { throw AssertionError("failed") })
            shadowOf(Looper.getMainLooper()).idle()
            return got!!
        }
        val (path, points) = select("astronaut.jpg")
        val crop = BitmapFactory.decodeFile(path)
        assertEquals(10, points.size)
        assertTrue(points.all { it >= 0f } && points[0] < crop.width && points[9] < crop.height)
        assertEquals(0, select("no_face.jpg").second.size)
    }

    /** A face with a single usable landmark is cropped around its box, not to a point. */
    @Test
    fun faceWithOneLandmarkIsCroppedAroundItsBox() {
        val points = arrayOf(30f, 30f) + Array(8) { -1f }
        val crop = MultiFaceDetector.cropRegion(MultiFaceDetector.FaceOnSource(Rect(10, 10, 60, 60), points), 100, 100)
        assertTrue(crop.width() > 50 && crop.height() > 50)
    }
}
