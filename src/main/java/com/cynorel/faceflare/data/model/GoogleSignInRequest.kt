package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

/**
 * Google 登录请求数据类
 * 
 * @param idToken Google登录返回的idToken
 * @param email 用户邮箱
 * @param name 用户名称
 * @param photoUrl 用户头像URL
 * @param providerId 认证提供商ID（默认为"google.com"）
 */
@Keep
data class GoogleSignInRequest(
    val idToken: String,
    val email: String,
    val name: String? = null,
    val photoUrl: String? = null,
    val providerId: String = "google.com"
)
