package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * Bind-account result; binding and bonus are required, the other fields may be null.
 */
@Keep
data class BindAccountData(
    val binding: BindingInfo,
    val bonus: BonusInfo,
    val token: String? = null,
    val user: User? = null,
    @c_2("login_type")
    val loginType: String? = null
)
