/*
 * Charges coins for a non-video operation, passing the template flag and an optional record type.
 */
package com.cynorel.faceflare.make.newmake

internal suspend fun NewMakeActivityViewModel.chargeCoinsTemplateCoroutine(coinCost: Int,isTemplate: Boolean, recordType: String?) {
    consumeCreditsAsync(coinCost, isVideo = false, isTemplate = isTemplate, recordType = recordType)
}
