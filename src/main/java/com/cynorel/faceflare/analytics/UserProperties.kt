package com.cynorel.faceflare.analytics

/**
 * 用户属性数据类
 */
data class UserProperties(
    /**
     * 用户ID
     */
    val userId: String,
    
    /**
     * 额外的用户属性
     */
    val properties: Map<String, Any>
)
