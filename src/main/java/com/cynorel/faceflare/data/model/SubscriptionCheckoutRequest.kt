/*
 * Subscription checkout request body; Gson serializes productSlug and successUrl as product_slug
 * and success_url.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubscriptionCheckoutRequest(
    @SerializedName("product_slug")
    val productSlug: String,
    @SerializedName("success_url")
    val successUrl: String
)
