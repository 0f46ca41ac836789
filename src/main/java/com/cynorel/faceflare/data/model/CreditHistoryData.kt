/*
 * One credit history page: its entries plus the pagination counts.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryData(
    val credits: List<CreditHistoryItem>,
    val pagination: CreditHistoryPagination
)
