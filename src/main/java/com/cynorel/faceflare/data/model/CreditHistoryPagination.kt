/*
 * Page, limit and total counts returned with each credit history page.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryPagination(
    val page: Int,
    val limit: Int,
    val total: Int
)
