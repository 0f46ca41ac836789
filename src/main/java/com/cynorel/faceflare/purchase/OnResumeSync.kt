/*
 * Refreshes credits, then fetches subscription status with forceRefresh set; the second call
 * starts only after the first returns.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun OnResumeSync() {
    CreditsRepository.refreshCredits()
    UserManager.getReliableSubscriptionStatus(forceRefresh = true)
}
