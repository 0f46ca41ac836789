/*
 * Copies three photos into a DCIM folder under the cache, setting their modification times one
 * second apart. It then installs HostServices over that folder's parent and reads the photos back
 * through GalleryRepository: buckets with their counts first, then newest-first pages of two with
 * an offset token.
 */
package com.cynorel.faceflare.gallery

import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.faceflare.gallery.data.GalleryRepository
import com.cynorel.faceflare.gallery.data.PageToken
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The picker's repository reads the media library (here the MediaStore stand-in over ../shared/faces). */
@RunWith(RobolectricTestRunner::class)
class GalleryRepositoryTest {
    @Test
    fun listsImagesNewestFirstInPages() = runBlocking {
        val dir = File(App.app.cacheDir, "media/DCIM").apply { mkdirs() }
        // Worked: i = 0, 1, 2 makes no_face the oldest and two_faces the newest, so newest first
        // is two_faces, astronaut, no_face.
        listOf("no_face.jpg", "astronaut.jpg", "two_faces.jpg").forEachIndexed { i, name ->
            File("../shared/faces/$name").copyTo(File(dir, name), true).setLastModified(1_700_000_000_000L + i * 1000L)
        }
        HostServices.install(App.app, dir.parentFile!!)
        val repo = GalleryRepository(App.app)
        val buckets = repo.queryBuckets(MediaType.Image)
        assertEquals(listOf("全部" to 3L, "DCIM" to 3L), buckets.map { it.name to it.count })
        // A null bucket lists all images. Two items came back, so the next token is offset 2.
        val first = repo.queryPage(MediaType.Image, null, 2, null)
        assertEquals(listOf("two_faces.jpg", "astronaut.jpg"), first.items.map { it.displayName })
        assertEquals(PageToken.OffsetPageToken(2), first.nextToken)
        val rest = repo.queryPage(MediaType.Image, buckets[1].id, 2, first.nextToken)
        assertEquals(listOf("no_face.jpg"), rest.items.map { it.displayName })
        // The last page is short (1 of 2), which ends paging with a null token.
        assertEquals(null, rest.nextToken)
        // the item's content URI opens the photo
        App.app.contentResolver.openInputStream(rest.items[0].contentUri)!!.use { assertEquals(41606, it.readBytes().size) }
    }
}
