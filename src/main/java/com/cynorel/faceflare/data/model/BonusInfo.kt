/*
 * Reports whether a bonus was awarded and how many credits it carries.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class BonusInfo(
    val awarded: Boolean,
    val credits: Int
)
