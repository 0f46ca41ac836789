/*
 * Reports the outcome of syncing one order; only orderNo is required, and each nullable flag stays
 * null when the response omits it.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class SubscriptionSyncData(
    @SerializedName("order_no") val orderNo: String,
    val status: String? = null,
    @SerializedName("already_active") val alreadyActive: Boolean? = null,
    val credited: Boolean? = null,
    val fulfilled: Boolean? = null
)
