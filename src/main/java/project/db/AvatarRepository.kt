/*
 * Room DAO for the video project, image project and avatar tables. The two observe queries return
 * Flows that emit newest-first lists and emit again whenever their table changes. The suspend
 * getters return a one-off snapshot instead. Project inserts and avatar inserts differ in how they
 * treat an existing key.
 */
package project.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import com.cynorel.faceflare.db.entity.VideoProjectEntity
import kotlinx.coroutines.flow.Flow

/**
 * Video projects, image projects and avatars of [com.cynorel.faceflare.db.UserDataBase].
 * ProjectDao is its implementation.
 */
@Dao
interface AvatarRepository {
    /**
     * ABORT means inserting a project whose primary key already exists throws instead of
     * overwriting the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertVideoProject(project: VideoProjectEntity)

    /**
     * Same rule as for video projects: an existing key throws.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertImageProject(project: ImageProjectEntity)

    /**
     * REPLACE means an avatar with an existing key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAvatar(avatar: AvatarEntity)

    /**
     * Each avatar in the list follows the same replace rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAvatars(avatars: List<AvatarEntity>)

    @Delete
    suspend fun deleteVideoProject(project: VideoProjectEntity)

    @Delete
    suspend fun deleteImageProject(project: ImageProjectEntity)

    @Delete
    suspend fun deleteAvatar(avatar: AvatarEntity)

    /**
     * Removes every row with that result path; a path with no match deletes nothing.
     */
    @Query("DELETE from VideoProjects WHERE resultVideoPath=:path")
    suspend fun deleteVideoProjectByResultPath(path: String)

    @Query("DELETE from ImageProjects WHERE resultImagePath=:path")
    suspend fun deleteImageProjectByResultPath(path: String)

    @Query("SELECT * FROM VideoProjects ORDER by updateTime DESC")
    fun observeVideoProjects(): Flow<List<VideoProjectEntity>>

    @Query("SELECT * FROM ImageProjects ORDER by updateTime DESC")
    fun observeImageProjects(): Flow<List<ImageProjectEntity>>

    /**
     * Ascending, so oldest first, unlike the observed list.
     */
    @Query("SELECT * FROM VideoProjects ORDER by updateTime")
    suspend fun getAllVideoProjects(): List<VideoProjectEntity>

    @Query("SELECT * FROM ImageProjects ORDER by updateTime")
    suspend fun getAllImageProjects(): List<ImageProjectEntity>

    /**
     * Returns null when no avatar has this id.
     */
    @Query("SELECT * FROM AvatarTab WHERE id = :id")
    suspend fun getAvatarById(id: Int): AvatarEntity?

    @Query("SELECT * FROM AvatarTab WHERE avatarPath = :path OR originalPath = :path LIMIT 1")
    suspend fun getAvatarByPath(path: String): AvatarEntity?

    @Query("SELECT * FROM AvatarTab WHERE avatarPath = :path LIMIT 1")
    suspend fun getAvatarByAvatarPath(path: String): AvatarEntity?

    @Query("SELECT * FROM AvatarTab ORDER BY createTime DESC")
    suspend fun getAvatarsByCreateTimeDesc(): List<AvatarEntity>

    /**
     * At most the ten most recently updated avatars.
     */
    @Query("SELECT * FROM AvatarTab ORDER BY updateTime DESC LIMIT 10")
    suspend fun getLatestAvatars(): List<AvatarEntity>
}
