package com.cynorel.faceflare.result

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.cynorel.App
import com.cynorel.HostServices
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MakeResultActivityTest {
    @Test
    fun downloadCopiesResultIntoPictures() {
        val storage = Files.createTempDirectory("media").toFile()
        HostServices.install(App.app, storage)
        val result = File("../shared/faces/astronaut.jpg").copyTo(File(App.app.cacheDir, "Beauto_1.jpg"), true)
        val intent = Intent(App.app, MakeResultActivity::class.java).putExtra("resultUri", Uri.fromFile(result))
        val activity = Robolectric.buildActivity(MakeResultActivity::class.java, intent).setup().get()
        activity.saveAndShare(SharePlatform("download", "Download", 0, isSpecialAction = true), result, false)
        assertArrayEquals(result.readBytes(), File(storage, Environment.DIRECTORY_PICTURES + "/Beauto_1.jpg").readBytes())
    }
}
