/*
 * Carries one subscription record with every value kept as a string, so times and states arrive
 * unparsed, for nesting inside SubscriptionStatusData.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class SubscriptionDetails(
    val product_id: String,
    val product_type: String,
    val purchase_token: String,
    val status: String,
    val subscription_state: String,
    val acknowledgement_state: String,
    val start_time: String,
    val expiry_time: String,
    val created_at: String,
    val latest_order_id: String,
    val region_code: String
)
