/*
 * Describes an app update offer as Gson reads it: snake_case JSON keys map to camelCase properties
 * through @SerializedName, while title and message keep their own names.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Every field has a default, so a key absent from the JSON leaves false, null or an empty list.
 */
@Keep
data class AppUpdateData(
    @SerializedName("has_update") val hasUpdate: Boolean = false,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("version_code") val versionCode: Int? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("apk_size") val apkSize: Long? = null,
    @SerializedName("apk_sha256") val apkSha256: String? = null,
    val title: String? = null,
    val message: String? = null,
    @SerializedName("release_notes") val releaseNotes: List<String> = emptyList(),
    @SerializedName("primary_button") val primaryButton: String? = null,
    @SerializedName("secondary_button") val secondaryButton: String? = null
)
