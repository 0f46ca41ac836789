/*
 * Refreshes credits first, then fetches subscription status with forceRefresh set; the two calls
 * run one after the other inside a coroutine.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun onResumeCreditsAndSubscriptionRefresh() {
    CreditsRepository.refreshCredits()
    UserManager.getReliableSubscriptionStatus(forceRefresh = true)
}
