package com.cynorel.faceflare.result

/**
 * 分享平台数据类
 * 
 * @param name 平台名称标识符
 * @param displayName 显示名称
 * @param iconRes 图标资源ID
 * @param packageName 目标应用包名，可选
 * @param supportsImages 是否支持图片分享
 * @param supportsVideos 是否支持视频分享
 * @param isSpecialAction 是否为特殊操作
 */
data class SharePlatform(
    val name: String,
    val displayName: String,
    val iconRes: Int,
    val packageName: String? = null,
    val supportsImages: Boolean = true,
    val supportsVideos: Boolean = true,
    val isSpecialAction: Boolean = false
)
