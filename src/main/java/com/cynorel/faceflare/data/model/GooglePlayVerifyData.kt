package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * Google Play 验证成功后 data 内容
 */
@Keep
data class GooglePlayVerifyData(
    /** 是否已验证 */
    val verified: Boolean,
    /** Google Play 订单号 */
    val orderId: String?,
    /** 购买时间（毫秒时间戳） */
    val purchaseTime: Long?,
    /** 购买状态 */
    val purchaseState: Int?,
    /** 消耗状态 */
    val consumptionState: Int?,
    /** 开发者载荷 */
    val developerPayload: String?,
    /** 提示信息 */
    val message: String?
)
