/*
 * Force-refreshes subscription status alone and leaves credits untouched.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.manager.UserManager

private suspend fun PremiumFlagUpdate() {
    UserManager.getReliableSubscriptionStatus(forceRefresh = true)
}
