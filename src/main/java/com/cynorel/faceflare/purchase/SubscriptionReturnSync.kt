/*
 * Refreshes credits and then subscription status with forceRefresh, in that order, within one
 * suspend call.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun SubscriptionReturnSync() {
    CreditsRepository.refreshCredits()
    UserManager.getReliableSubscriptionStatus(forceRefresh = true)
}
