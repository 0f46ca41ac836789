/*
 * Wraps one order ID, serialized under the JSON key order_id.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class BillingSyncRequest(
    @SerializedName("order_id") val orderId: String
)
