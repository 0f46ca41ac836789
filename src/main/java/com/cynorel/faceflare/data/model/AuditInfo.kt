/*
 * Holds an integer hit flag, float score, and two nullable labels.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class AuditInfo(
    val HitFlag: Int,
    val Score: Float,
    val Label: String?,
    val SubLabel: String?
)
