package com.cynorel.faceflare.data.repository

/**
 * Credits spent on this device that the server has not debited yet: the consumptions that
 * [CreditsRepository] queued for [CreditsRepository.tryToConsumeCoins] to replay. The balance
 * shown to the user leaves them out.
 */
object CreditReservation {
    fun getReservedCredits(): Int = CreditsRepository.sumStoredCredits()
}
