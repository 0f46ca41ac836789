/*
 * Pairs a token string with the User it belongs to.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class UserCredentials(
    val token: String,
    val user: User
)
