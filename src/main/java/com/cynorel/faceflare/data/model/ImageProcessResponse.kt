/*
 * Processing reply with status and duration; result_url and error may be null.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class ImageProcessResponse(
    val request_id: String,
    val status: String,
    val result_url: String?,
    val duration: String,
    val error: String?
)
