/*
 * Source and target image URLs for face fusion; provider defaults to "coze".
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class FaceFusionRequest(
    val source_url: String,
    val target_url: String,
    val provider: String = "coze"
)
