/*
 * Holds an optional account status and an optional reason string.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class AccountStatusData(
    val status: String? = null,
    val reason: String? = null
)
