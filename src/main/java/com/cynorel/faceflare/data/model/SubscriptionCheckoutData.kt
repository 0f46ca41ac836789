/*
 * Subscription checkout reply: order number and checkout URL, read from order_no and checkout_url.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubscriptionCheckoutData(
    @SerializedName("order_no")
    val orderNo: String,
    @SerializedName("checkout_url")
    val checkoutUrl: String
)
