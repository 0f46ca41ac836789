package com.cynorel.faceflare.make

import android.graphics.BitmapFactory
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.make.newmake.NewMakeActivityViewModel
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FaceSwapConfig
import java.io.File
import kotlinx.coroutines.flow.first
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

    // Landmarks (eyes, nose, mouth corners) placed from the Haar cascades' face and eye boxes.
    private val astronautPts = arrayOf(202f, 101f, 247f, 104f, 224f, 126f, 207f, 146f, 243f, 148f)
    private val secondFacePts = arrayOf(688f, 160f, 710f, 160f, 699f, 172f, 689f, 184f, 709f, 184f)

    @Test
    fun swapsAstronautIntoSecondFaceOfTwoFaces() = runBlocking {
        App.app.downloadModel()
        withTimeout(20_000) { App.app.modelReady.first { it } }
        val avatar = AvatarEntity(0, 0, "", File(faces, "astronaut.jpg").absolutePath, "", astronautPts)
        val target = File(faces, "two_faces.jpg")
        val face = DetectedFace("f1", "", null, secondFacePts, DetectedFace.FaceBoundingBox(671f, 139f, 727f, 195f),
            target.path, Uri.fromFile(target))
        val vm = NewMakeActivityViewModel()
        val (out, uri) = MultiFaceSwapProcessor.processMultiFaceSwapImage(App.app, Uri.fromFile(target),
            listOf(MultiFaceSwapProcessor.FaceSwapConfig(face, avatar)), vm)!!
        val orig = BitmapFactory.decodeFile(target.path)
        var changed = 0
        for (y in 139 until 195) for (x in 671 until 727) if (out.getPixel(x, y) != orig.getPixel(x, y)) changed++
        assertTrue("pixels changed in the face box: $changed", changed > 56 * 56 / 2)
        for (y in 0 until 512 step 3) for (x in 0 until 512 step 3) assertEquals(orig.getPixel(x, y), out.getPixel(x, y))
        assertEquals(1f, vm.progressFlow.value)
        assertTrue(File(App.app.cacheDir, "multi_face_swap_results").listFiles()!!.any { Uri.fromFile(it) == uri })
    }

    @Test
    fun engineRefusesSwapWithoutSourceAndAfterRelease() {
        val astronaut = BitmapFactory.decodeFile(File(faces, "astronaut.jpg").path)
        val frame = com.cynorel.swaplib.model.FrameInfo().apply {
            width = astronaut.width; height = astronaut.height; format = 1; stride = width * 3
            pCache = ByteArray(width * height * 3) { (it % 251).toByte() }
        }
        val handle = NativeLib.INSTANCE.DLFaceSwapInitJNI(FaceSwapConfig("unused"))
        assertNull(FaceSwapErrorHandler.swap(handle, frame, astronautPts))
        assertTrue(FaceSwapErrorHandler.setSource(handle, frame, emptyArray(), astronautPts))
        assertNotNull(FaceSwapErrorHandler.swap(handle, frame, astronautPts))
        assertEquals(0, NativeLib.INSTANCE.DLFaceSwapRelease(handle))
        assertNull(FaceSwapErrorHandler.swap(handle, frame, astronautPts))
    }
}
