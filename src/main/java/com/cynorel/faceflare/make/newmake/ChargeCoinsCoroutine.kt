/*
 * Charges coins for a non-video, non-template operation through consumeCreditsAsync.
 */
package com.cynorel.faceflare.make.newmake

private suspend fun NewMakeActivityViewModel.chargeCoinsCoroutine(coinCost: Int, recordType: String) {
    consumeCreditsAsync(coinCost, isVideo = false, isTemplate = false, recordType = recordType)
}
