package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * 换脸任务提交响应
 */
@Keep
data class FaceFusionResponse(
    val code: Int,
    val data: ImageProcessResponse,
    val success: Boolean,
    val message: String
)
