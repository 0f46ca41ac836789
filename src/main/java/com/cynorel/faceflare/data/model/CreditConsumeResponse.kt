/*
 * Status code and message that Gson decodes from a credit-consume reply.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class CreditConsumeResponse(
    val code: Int,
    val msg: String
)
