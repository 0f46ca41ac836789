/*
 * Charges the given coin cost for the record type through the view model, as a suspend call.
 */
package com.cynorel.faceflare.make.newmake

import kotlinx.coroutines.CoroutineScope

class ChargeCoinsAndSwapCoroutine(private val viewModel: StreamingMakeViewModel, private val coinCost: Int, private val recordType: String) {
    /**
     * Invoke is declared as a CoroutineScope extension, so callers need a scope receiver in
     * context.
     */
    suspend operator fun CoroutineScope.invoke() {
        viewModel.chargeCoins(coinCost, true, false, recordType)
    }
}
