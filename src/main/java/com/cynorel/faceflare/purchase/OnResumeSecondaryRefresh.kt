/*
 * Delegates to CreditsRepository.refreshCredits, suspending until the refresh call finishes.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun onResumeSecondaryRefresh() {
    CreditsRepository.refreshCredits()
}
