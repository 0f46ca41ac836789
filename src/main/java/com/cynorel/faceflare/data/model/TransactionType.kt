/*
 * Lists the transaction kinds, each pairing a lowercase wire value with a Chinese display label.
 * fromValue maps a wire string back to its constant.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * 交易类型枚举
 */
@Keep
enum class TransactionType(val value: String, val displayName: String) {
    /**
     * 新用户注册赠送
     */
    NEW_USER("new_user", "新用户注册赠送"),

    /**
     * 订单支付获得
     */
    ORDER_PAY("order_pay", "订单支付获得"),

    /**
     * Google Play 内购
     */
    GOOGLE_PLAY_PURCHASE("google_play_purchase", "Google Play 内购"),

    /**
     * Google Play 订阅
     */
    GOOGLE_PLAY_SUBSCRIPTION("google_play_subscription", "Google Play 订阅"),

    /**
     * 系统添加
     */
    SYSTEM_ADD("system_add", "系统添加"),

    /**
     * 失败任务退款
     */
    REFUND_FAILED("refund_failed", "失败任务退款"),

    /**
     * 自定义视频人脸交换
     */
    CUSTOM_VIDEO_FACESWAP("custom_video_faceswap", "自定义视频人脸交换"),

    /**
     * 自定义图片人脸交换
     */
    CUSTOM_PHOTO_FACESWAP("custom_photo_faceswap", "自定义图片人脸交换"),

    /**
     * 模板视频人脸交换
     */
    TEMPLATE_VIDEO_FACESWAP("template_video_faceswap", "模板视频人脸交换"),

    /**
     * 模板图片人脸交换
     */
    TEMPLATE_PHOTO_FACESWAP("template_photo_faceswap", "模板图片人脸交换");

    companion object {
        /**
         * 根据值获取对应的枚举类型
         */
        fun fromValue(value: String): TransactionType? {
            // Scans all constants in declaration order and compares value exactly, so case
            // matters. For example, "order_pay" gives ORDER_PAY, while "ORDER_PAY" or any unlisted
            // string gives null.
            return values().find { it.value == value }
        }
    }
}
