/*
 * Request body carrying one request_id, named as its snake_case key.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class StatusRequest(
    val request_id: String
)
