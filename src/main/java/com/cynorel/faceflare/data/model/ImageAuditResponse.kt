package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * 图片审核响应数据类
 *
 * @param code 响应码
 * @param success 请求是否成功
 * @param message 响应消息
 * @param data 审核结果数据
 */
@Keep
data class ImageAuditResponse(
    val code: Int,
    val success: Boolean,
    val message: String,
    val data: ImageAuditData
)
