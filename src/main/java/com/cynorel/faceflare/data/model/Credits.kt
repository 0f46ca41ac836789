package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName as c_2
import androidx.annotation.Keep

@Keep
data class Credits (
    @c_2("left_credits")
    val leftCredits: Int,
    @c_2("is_recharged")
    val isRecharged: Boolean,
    @c_2("is_pro")
    val isPro: Boolean
)
