package com.cynorel.faceflare.data.repository

/**
 * 积分相关流程结果
 */
sealed class CreditResult {
    /**
     * 积分不足状态
     * @param required 需要的积分
     * @param current 当前积分
     */
    data class InsufficientCredits(
        val required: Int,
        val current: Int
    ) : CreditResult()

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
