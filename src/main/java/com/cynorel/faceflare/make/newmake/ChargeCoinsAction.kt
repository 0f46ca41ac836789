/*
 * Wraps one credit charge: invoking it consumes coinCost credits through the view model, tagged
 * with recordType.
 */
package com.cynorel.faceflare.make.newmake

internal class ChargeCoinsAction(
    private val vm: NewMakeActivityViewModel,
    private val coinCost: Int,
    private val recordType: String
) {
    suspend operator fun invoke() {
        vm.consumeCreditsAsync(coinCost, false, false, recordType)
    }
}
