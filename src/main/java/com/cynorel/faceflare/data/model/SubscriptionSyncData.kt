package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * Only orderNo is required; each flag defaults to null, which differs from false.
 */
@Keep
data class SubscriptionSyncData(
    @c_2("order_no") val orderNo: String,
    val status: String? = null,
    @c_2("already_active") val alreadyActive: Boolean? = null,
    val credited: Boolean? = null,
    val fulfilled: Boolean? = null
)
