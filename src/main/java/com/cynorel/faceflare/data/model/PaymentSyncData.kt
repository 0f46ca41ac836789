/*
 * Payment sync result: only orderNo is required; status and the alreadyPaid, credited and
 * fulfilled flags default to null.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PaymentSyncData(
    @SerializedName("order_no")
    val orderNo: String,
    val status: String? = null,
    @SerializedName("already_paid")
    val alreadyPaid: Boolean? = null,
    val credited: Boolean? = null,
    val fulfilled: Boolean? = null
)
