/*
 * Required device ID, optional device name, and device type defaulting to "android".
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class AnonymousSignInRequest(
    val deviceId: String,
    val deviceName: String? = null,
    val deviceType: String = "android"
)
