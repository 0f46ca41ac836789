package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * Bind-account request model
 */
@Keep
data class BindAccountRequest(
    val provider: String,
    val idToken: String? = null,
    val accessToken: String? = null,
    val deviceId: String
)
