/*
 * Tests the result screen's download action. download() installs host services with a temporary
 * media root and copies a sample photo into the cache as the result. It then opens
 * MakeResultActivity on that file and calls saveAndShare with a special download platform. The two
 * tests check where the bytes land: the Pictures directory under the media root, or a folder
 * chosen through SaveLocationStore.
 */
package com.cynorel.faceflare.result

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.cynorel.App
import com.cynorel.DocumentsStandIn
import com.cynorel.HostServices
import com.cynorel.faceflare.utils.SaveLocationStore
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MakeResultActivityTest {
    /**
     * A fresh temporary directory per test instance, used as the storage root so no earlier files
     * remain.
     */
    private val storage = Files.createTempDirectory("media").toFile()

    /** The result page's "download" of a photo result; returns the result file. */
    private fun download(): File {
        HostServices.install(App.app, storage)
        // The overwrite flag lets repeated runs replace an earlier copy in the cache.
        val result = File("../shared/faces/astronaut.jpg").copyTo(File(App.app.cacheDir, "Beauto_1.jpg"), true)
        val intent = Intent(App.app, MakeResultActivity::class.java).putExtra("resultUri", Uri.fromFile(result))
        val activity = Robolectric.buildActivity(MakeResultActivity::class.java, intent).setup().get()
        activity.saveAndShare(SharePlatform("download", "Download", 0, isSpecialAction = true), result, false)
        return result
    }

    @Test
    fun downloadCopiesResultIntoPictures() {
        val result = download()
        assertArrayEquals(result.readBytes(), File(storage, Environment.DIRECTORY_PICTURES + "/Beauto_1.jpg").readBytes())
    }

    @Test
    fun downloadGoesIntoTheFolderChosenInSettings() {
        val chosen = Files.createTempDirectory("chosen").toFile()
        // The chosen folder must be stored before download() runs; otherwise the default Pictures
        // location would be used.
        assertTrue(SaveLocationStore.saveUri(App.app, DocumentsStandIn.install(App.app, chosen)))
        val result = download()
        assertArrayEquals(result.readBytes(), File(chosen, "Beauto_1.jpg").readBytes())
    }
}
