/*
 * Room entity for the VideoProjects table: like the image project row, but with a duration in
 * milliseconds and a nullable path, name, cover and ext.
 */
package com.cynorel.faceflare.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "VideoProjects")
class VideoProjectEntity(
    val createTime: Long,
    val updateTime: Long,
    val resultVideoPath: String? = null,
    val projectName: String? = null,
    val timeInMilliSec: Long,
    val cover: String? = null,
    val ext: String? = null,
    val typ: Int
) {

    /**
     * A value of 0 lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
