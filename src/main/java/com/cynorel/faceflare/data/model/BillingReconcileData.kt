/*
 * Two counts, checked and fulfilled, each defaulting to zero.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class BillingReconcileData(
    val checked: Int = 0,
    val fulfilled: Int = 0
)
