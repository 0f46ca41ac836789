/*
 * Asks CreditsRepository to refresh credits, suspending until that call returns.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun handlePaymentReturnRefresh() {
    CreditsRepository.refreshCredits()
}
