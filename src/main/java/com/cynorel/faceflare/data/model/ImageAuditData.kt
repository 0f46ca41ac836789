package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * 图片审核数据响应
 *
 * @param result 审核结果
 * @param label 主要标签
 * @param score 置信分数
 * @param subLabel 子标签
 * @param category 类别
 * @param jobId 作业ID
 * @param pornInfo 色情内容审核信息
 * @param terroristInfo 恐怖内容审核信息
 * @param politicsInfo 政治内容审核信息
 * @param adsInfo 广告审核信息
 */
@Keep
data class ImageAuditData(
    val result: String,
    val label: String,
    val score: Float,
    val subLabel: String?,
    val category: String?,
    val jobId: String?,
    val pornInfo: AuditInfo?,
    val terroristInfo: AuditInfo?,
    val politicsInfo: AuditInfo?,
    val adsInfo: AuditInfo?
)
