/*
 * Describes one subscription plan with its amount, currency and billing interval; only
 * credits_per_period needs an explicit JSON name mapping.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class SubscriptionProduct(
    val slug: String,
    val name: String,
    val description: String? = null,
    val amount: Int,
    val currency: String,
    val interval: String,
    @SerializedName("credits_per_period") val creditsPerPeriod: Int = 0
)
