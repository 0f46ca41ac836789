/*
 * Room entity for the AvatarTab table holding one saved avatar: its timestamps, url, image paths
 * and face points, and it is also Serializable.
 */
package com.cynorel.faceflare.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Keep
@Entity(tableName = "AvatarTab")
class AvatarEntity(
    val createTime: Long,
    var updateTime: Long,
    var url: String,   // avatar's url
    val avatarPath: String,
    val originalPath: String,
    val facePoints: Array<Float>,
    var ext: String? = null): Serializable{
    /**
     * Left at 0, Room assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
