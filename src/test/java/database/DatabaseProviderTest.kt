/*
 * Tests the project and avatar tables through DatabaseProvider's repository. Rows are inserted,
 * read back from the observe flows' first emission, and deleted by result path. The /t/ and /a/
 * prefixes mark this test's rows.
 */
package database

import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import com.cynorel.faceflare.db.entity.VideoProjectEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseProviderTest {
    /**
     * A getter, so each use asks DatabaseProvider for the repository again.
     */
    private val dao get() = DatabaseProvider.getAvatarRepository()
    // other tests in this JVM may share the database: look at this test's rows only
    private suspend fun images() = dao.observeImageProjects().first().map { it.resultImagePath }.filter { it.startsWith("/t/") }
    /**
     * mapNotNull drops videos whose result path is null before filtering.
     */
    private suspend fun videos() = dao.observeVideoProjects().first().mapNotNull { it.resultVideoPath }.filter { it.startsWith("/t/") }

    @Test
    fun projectsComeNewestFirstAndAreDeletedByResultPath() = runBlocking {
        // The two rows differ in their second argument, 100 and 200, and the row with 200 is
        // expected first.
        dao.insertImageProject(ImageProjectEntity(1, 100, "/t/old.jpg", "", "/t/old.jpg", "jpg", 1))
        dao.insertImageProject(ImageProjectEntity(2, 200, "/t/new.jpg", "", "/t/new.jpg", "jpg", 1))
        dao.insertVideoProject(VideoProjectEntity(1, 100, "/t/old.mp4", timeInMilliSec = 5, typ = 2))
        dao.insertVideoProject(VideoProjectEntity(2, 200, "/t/new.mp4", timeInMilliSec = 9, typ = 2))
        assertEquals(listOf("/t/new.jpg", "/t/old.jpg"), images())
        assertEquals(listOf("/t/new.mp4", "/t/old.mp4"), videos())
        // Deletes the newer image and the older video, so each table keeps a different survivor.
        dao.deleteImageProjectByResultPath("/t/new.jpg")
        dao.deleteVideoProjectByResultPath("/t/old.mp4")
        assertEquals(listOf("/t/old.jpg"), images())
        assertEquals(listOf("/t/new.mp4"), videos())
    }

    @Test
    fun avatarWithFacePointsComesBackByUriOrPath() = runBlocking {
        // Negative and fractional values check that the points come back exactly.
        val points = arrayOf(12.5f, 40f, -3.25f, 0.1f)
        dao.insertAvatar(AvatarEntity(7, 8, "/a/face.jpg", "/a/face.jpg", "content://media/1", points, "jpg"))
        // The same avatar must be found by its original URI and by its file path.
        for (key in listOf("content://media/1", "/a/face.jpg")) {
            val a = dao.getAvatarByPath(key)!!
            assertEquals(listOf(7L, 8L, "/a/face.jpg", "/a/face.jpg", "content://media/1", "jpg"),
                listOf(a.createTime, a.updateTime, a.url, a.avatarPath, a.originalPath, a.ext))
            assertArrayEquals(points, a.facePoints)
        }
    }
}
