package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * Google Play 购买验证请求
 */
@Keep
data class GooglePlayVerifyRequest(
    val uuid: String,
    val product_id: String,
    val purchase_token: String,
    val product_type: String,
    val amount: Double? = null,         // 商品价格
    val currency: String? = null        // 货币类型
)
