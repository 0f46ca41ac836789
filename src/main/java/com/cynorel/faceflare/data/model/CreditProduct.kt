package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * @param amount 实际收款金额（折扣后）
 * @param originalAmount 原价（无折扣时为 null）
 * @param discountPercent 折扣百分比 0-100（无折扣时为 null）
 * @param discountCode 折扣码（无折扣时为 null）
 */
@Keep
data class CreditProduct(
    val slug: String,
    val name: String,
    val description: String? = null,
    val credits: Int,
    val amount: Int,
    @SerializedName("original_amount")
    val originalAmount: Int? = null,
    @SerializedName("discount_percent")
    val discountPercent: Int? = null,
    @SerializedName("discount_code")
    val discountCode: String? = null,
    val currency: String,
    @SerializedName("valid_days")
    val validDays: Int
)
