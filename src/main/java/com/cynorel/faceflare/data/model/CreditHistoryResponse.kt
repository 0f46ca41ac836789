/*
 * Credit history reply envelope, where data is nullable, so callers must check it before use.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryResponse(
    val code: Int,
    val msg: String,
    val data: CreditHistoryData?
)
