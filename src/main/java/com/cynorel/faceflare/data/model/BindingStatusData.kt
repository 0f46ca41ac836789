package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Bind status data model
 */
@Keep
data class BindingStatusData(
    val bindings: List<BindingInfo>,
    @SerializedName("bonus_awarded")
    val bonusAwarded: Boolean           // API returns bonus_awarded (snake_case)
)
