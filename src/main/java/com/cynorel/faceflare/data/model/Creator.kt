/*
 * Identifies a creator by uuid, nickname and avatar URL (JSON key avatar_url); implements Java
 * Serializable.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Creator(
    val uuid: String,
    val nickname: String,
    @SerializedName("avatar_url")
    val avatarUrl: String
) : Serializable
