/*
 * Holds one project's creation and update times, duration, optional result path, name, cover and
 * extra info, its typ, and an id that defaults to 0.
 */
package com.cynorel.faceflare.main.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ProjectEntity(
    val createTime: Long,
    val updateTime: Long,//更新时间
    val resultPath: String? = null,//结果文件路径
    val projectName: String? = null,
    val timeInMilliSec: Long,//时长
    val cover: String? = null,//封面图
    val ext: String? = null,//其他信息
    val typ: Int,
    val id: Int = 0
) : Serializable
