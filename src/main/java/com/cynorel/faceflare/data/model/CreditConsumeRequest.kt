/*
 * Gson request body for consuming credits, with fields mapped to snake_case JSON keys.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming the fields Gson reads by reflection.
 */
@Keep
data class CreditConsumeRequest(
    @SerializedName("user_uuid") val userUuid: String,
    val credits: Int,
    @SerializedName("trans_type") val transType: String,
    @SerializedName("record_type") val recordType: String? = null
)
