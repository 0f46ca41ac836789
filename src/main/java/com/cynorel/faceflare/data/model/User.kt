/*
 * Describes a user where only uuid is required. Missing fields default to id 0, null names, not
 * subscribed and zero credits.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class User(
    val id: Int = 0,
    val uuid: String,
    val email: String? = null,
    val username: String? = null,
    val nickname: String? = null,
    /**
     * 是否有效的订阅者
     */
    val isSubscribed: Boolean = false,
    /**
     * 积分余额
     */
    val credits: Int = 0
)
