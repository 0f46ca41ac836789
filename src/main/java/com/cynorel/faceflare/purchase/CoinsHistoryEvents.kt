package com.cynorel.faceflare.purchase

/** The coin history page's events, reported through [PurchaseAnalytics]. */
object CoinsHistoryEvents {
    fun onPageOpened() = PurchaseAnalytics.INSTANCE.logCoinHistoryPageShown()
}
