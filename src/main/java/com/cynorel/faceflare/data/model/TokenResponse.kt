/*
 * Holds a token string, its type string and an integer expiry value.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class TokenResponse(
    val expiresIn: Int,
    val token: String,
    val tokenType: String
)
