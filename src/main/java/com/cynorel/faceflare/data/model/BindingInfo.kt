package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Bind info data model
 * Used for BindAccountData.binding and BindingStatusData.bindings
 */
@Keep
data class BindingInfo(
    val provider: String,
    val email: String? = null,
    val nickname: String? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,   // API returns avatar_url (snake_case)
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null    // API returns created_at (snake_case)
)
