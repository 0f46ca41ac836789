/*
 * Pairs a user's overall status with their subscription record, which may be absent.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class SubscriptionStatusData(
    val user_uuid: String,
    val status: String,
    val subscription: SubscriptionDetails?
)
