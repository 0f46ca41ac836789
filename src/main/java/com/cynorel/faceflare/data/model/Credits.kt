/*
 * Gson-mapped credit state: remaining credits plus recharged and pro flags, read from snake_case
 * JSON keys.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Credits (
    @SerializedName("left_credits")
    val leftCredits: Int,
    @SerializedName("is_recharged")
    val isRecharged: Boolean,
    @SerializedName("is_pro")
    val isPro: Boolean
)
