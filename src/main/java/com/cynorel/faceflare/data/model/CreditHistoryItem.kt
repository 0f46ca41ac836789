/*
 * One credit transaction from the history list, decoded by Gson from snake_case JSON keys.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Gson fills properties reflectively and skips this constructor, so a missing key leaves even
 * non-null properties like desc null, and the recordType default does not apply.
 */
@Keep
data class CreditHistoryItem(
    val id: Int,
    @SerializedName("trans_no") val transNo: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("user_uuid") val userUuid: String,
    @SerializedName("trans_type") val transType: String,
    val credits: Int,
    @SerializedName("order_no") val orderNo: String?,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("expired_at") val expiredAt: String?,
    @SerializedName("record_type") val recordType: String? = null,
    @SerializedName("desc") val desc: String,
    @SerializedName("icon") val icon: String
)
