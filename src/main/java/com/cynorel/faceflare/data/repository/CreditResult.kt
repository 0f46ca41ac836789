package com.cynorel.faceflare.data.repository

/**
 * 积分相关流程结果
 */
sealed class CreditResult {
    /**
     * 积分不足状态
     * @param required 需要的积分
     * @param available 当前积分
     */
    data class InsufficientCredits(
        val required: Int,
        val available: Int
    ) : CreditResult()

    /**
     * 未登录，消耗已缓存待重放
     */
    object Idle : CreditResult()

    /**
     * 消耗失败（已缓存待重放）
     */
    object Failed : CreditResult()

    /**
     * 加载中
     */
    object Loading : CreditResult()

    /**
     * 成功
     * @param remainingCredits 剩余积分
     */
    data class Success(
        val remainingCredits: Int
    ) : CreditResult()

    /**
     * 未知状态
     */
    object Unknown : CreditResult()
}
