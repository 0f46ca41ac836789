/*
 * Carries a single provider string for an account-unbind request.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class UnbindAccountRequest(
    val provider: String
)
