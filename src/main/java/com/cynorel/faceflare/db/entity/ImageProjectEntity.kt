/*
 * Room entity for the ImageProjects table: one saved image project with timestamps, result path,
 * name, cover, ext and typ.
 */
package com.cynorel.faceflare.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "ImageProjects")
class ImageProjectEntity(
    val createTime: Long,
    val updateTime: Long,
    val resultImagePath: String,
    val projectName: String,
    val cover: String,
    val ext: String,
    val typ: Int
) {

    /**
     * Room fills this key on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
