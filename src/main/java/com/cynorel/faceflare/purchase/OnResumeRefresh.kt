/*
 * Suspends while CreditsRepository refreshes credits; performs no other work.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.repository.CreditsRepository

private suspend fun onResumeRefresh() {
    CreditsRepository.refreshCredits()
}
