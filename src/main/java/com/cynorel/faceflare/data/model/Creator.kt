package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * Creator data model; avatarUrl is non-null here, unlike BindingInfo.avatarUrl.
 */
@Keep
data class Creator(
    val uuid: String,
    val nickname: String,
    @c_2("avatar_url")
    val avatarUrl: String
)
