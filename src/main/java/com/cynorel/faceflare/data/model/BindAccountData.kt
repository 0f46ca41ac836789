/*
 * Result of binding an account: binding and bonus details, plus optional token, user and
 * login_type values.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class BindAccountData(
    val binding: BindingInfo,
    val bonus: BonusInfo,
    val token: String? = null,
    val user: User? = null,
    @SerializedName("login_type")
    val loginType: String? = null
)
