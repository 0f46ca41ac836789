package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * Bind status data model
 */
@Keep
data class BindingStatusData(
    val bindings: List<BindingInfo>,
    @c_2("bonus_awarded")
    val bonusAwarded: Boolean           // API returns bonus_awarded (snake_case)
)
