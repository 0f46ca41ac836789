package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * description defaults to null and creditsPerPeriod to 0 when not supplied.
 */
@Keep
data class SubscriptionProduct(
    val slug: String,
    val name: String,
    val description: String? = null,
    val amount: Int,
    val currency: String,
    val interval: String,
    @c_2("credits_per_period") val creditsPerPeriod: Int = 0
)
