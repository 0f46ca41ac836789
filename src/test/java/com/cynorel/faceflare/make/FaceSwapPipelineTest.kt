/*
 * Runs the face swap end to end and checks the engine's guards. The first test waits for the model
 * download and detects the astronaut as the source. It takes the right-hand face of two_faces.jpg
 * as the target, swaps through MultiFaceSwapProcessor and compares the pixels with the original.
 * The second test drives NativeLib and FaceSwapErrorHandler directly: a swap fails before a source
 * face is set, works after checkSingleFace, and fails again after release. onMainLooper runs the
 * work on the IO dispatcher while the test thread drains the main looper, where detector results
 * arrive.
 */
package com.cynorel.faceflare.make

import android.graphics.BitmapFactory
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.HostServices
import com.cynorel.faceflare.detail.MultiFaceDetector
import com.cynorel.faceflare.make.newmake.NewMakeActivityViewModel
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FaceSwapConfig
import java.io.File
import android.os.Looper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The face swap: model download, engine (stand-in libswaplib) and the multi-face photo job. */
@RunWith(RobolectricTestRunner::class)
class FaceSwapPipelineTest {
    private val faces = File("../shared/faces")

    /**
     * Ten values, given to the engine test as the source face's landmarks.
     */
    private val astronautPts = arrayOf(202f, 101f, 247f, 104f, 224f, 126f, 207f, 146f, 243f, 148f)

    /** Detector results arrive on the main looper (Task listeners), so the test thread pumps it. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> onMainLooper(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return runBlocking { job.await() }
    }

    @Test
    fun swapsAstronautIntoSecondFaceOfTwoFaces() = onMainLooper {
        App.app.downloadModel()
        // Waits up to 20 seconds for modelReady to become true; otherwise withTimeout fails the
        // test.
        withTimeout(20_000) { App.app.modelReady.first { it } }
        HostServices.install(App.app)
        val source = File(faces, "astronaut.jpg")
        val sourceFace = MultiFaceDetector.detectFromUri(App.app, Uri.fromFile(source)).single()
        val avatar = AvatarEntity(0, 0, "", source.absolutePath, "", sourceFace.facePoints)
        val target = File(faces, "two_faces.jpg")
        // The target is the face whose box starts right of x = 512. single fails unless exactly
        // one face does.
        val face = MultiFaceDetector.detectFromUri(App.app, Uri.fromFile(target)).single { it.boundingBox.left > 512 }
        val box = face.boundingBox
        val vm = NewMakeActivityViewModel()
        val (out, uri) = MultiFaceSwapProcessor.processMultiFaceSwapImage(App.app, Uri.fromFile(target),
            listOf(MultiFaceSwapProcessor.FaceSwapConfig(face, avatar)), vm)!!
        val orig = BitmapFactory.decodeFile(target.path)
        var changed = 0
        // Counts the pixels inside the target's box that differ from the original.
        for (y in box.top.toInt() until box.bottom.toInt()) for (x in box.left.toInt() until box.right.toInt()) {
            if (out.getPixel(x, y) != orig.getPixel(x, y)) changed++
        }
        // Worked: a 100×100 box needs more than 2,000 changed pixels, a fifth of its area.
        assertTrue("pixels changed in the face box $box: $changed", changed > box.width * box.height / 5)
        // Every third pixel of the 512×512 top-left square lies left of the target's box and must
        // be unchanged.
        for (y in 0 until 512 step 3) for (x in 0 until 512 step 3) assertEquals(orig.getPixel(x, y), out.getPixel(x, y))
        assertEquals(1f, vm.progressFlow.value)
        // The returned URI names a file saved under multi_face_swap_results in the cache dir.
        assertTrue(File(App.app.cacheDir, "multi_face_swap_results").listFiles()!!.any { Uri.fromFile(it) == uri })
    }

    @Test
    fun engineRefusesSwapWithoutSourceAndAfterRelease() {
        val astronaut = BitmapFactory.decodeFile(File(faces, "astronaut.jpg").path)
        val frame = com.cynorel.swaplib.model.FrameInfo().apply {
            width = astronaut.width; height = astronaut.height; format = 1; stride = width * 3
            // A frame of 3 bytes per pixel, the size of the photo, filled with a repeating byte
            // pattern. The stride is width × 3 bytes per row.
            pCache = ByteArray(width * height * 3) { (it % 251).toByte() }
        }
        val handle = NativeLib.INSTANCE.DLFaceSwapInitJNI(FaceSwapConfig("unused"))
        // No source face has been set on the handle yet, so the swap yields null.
        assertNull(FaceSwapErrorHandler.swapFaceSafely(handle, frame, astronautPts))
        // checkSingleFace with an empty first array and the points returns true, and after it the
        // swap returns a result.
        assertTrue(FaceSwapErrorHandler.checkSingleFace(handle, frame, emptyArray(), astronautPts))
        assertNotNull(FaceSwapErrorHandler.swapFaceSafely(handle, frame, astronautPts))
        // Release returns 0, and afterwards the handle refuses swaps.
        assertEquals(0, NativeLib.INSTANCE.DLFaceSwapRelease(handle))
        assertNull(FaceSwapErrorHandler.swapFaceSafely(handle, frame, astronautPts))
    }
}
