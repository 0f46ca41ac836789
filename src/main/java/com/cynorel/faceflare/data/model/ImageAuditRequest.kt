package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * 图片审核请求数据类
 *
 * @param imageUrl 图片URL地址
 * @param bizType 业务类型（可选）
 */
@Keep
data class ImageAuditRequest(
    val imageUrl: String,
    val bizType: String? = null
)
