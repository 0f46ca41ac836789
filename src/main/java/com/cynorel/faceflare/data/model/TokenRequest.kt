/*
 * Wraps one API key as a request object, which @Keep keeps from being shrunk.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class TokenRequest(
    val apiKey: String
)
