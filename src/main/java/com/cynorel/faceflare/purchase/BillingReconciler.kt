package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLog
import app.network.ApiClient
import app.network.FaceFlareApi

/**
 * Background reconciler for subscriptions + credits.
 * - Silent execution: no loading UI, no error dialogs.
 */
object BillingReconciler {
    private const val TAG = "BillingReconciler"

    /**
     * SupervisorJob keeps one failed launch from cancelling this shared scope, so later reconcile
     * calls still run. The network calls run on IO.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val billingService: FaceFlareApi by lazy {
        ApiClient.createService(FaceFlareApi::class.java)
    }

    /**
     * Reconcile subscription + one-time payment order statuses silently.
     */
    fun reconcileSilently() {
        // The token is read once, before launching. A null or blank token returns without starting
        // any work.
        val token = UserManager.getAccessToken()?.takeIf { it.isNotBlank() } ?: return

        scope.launch {
            val authHeader = "Bearer $token"

            // 1) Reconcile one-time payments; a failure is only tagged in the log
            runCatching {
                val resp = billingService.reconcilePayments(authHeader)
                // A fail response becomes an exception so runCatching counts it as a failure. Step
                // 2 still runs either way.
                if (resp.isFail()) throw ApiException(resp)
                resp
            }.onFailure { AppLog.tag(TAG) }

            // 2) Reconcile subscriptions; a failure is only tagged in the log
            runCatching {
                val resp = billingService.reconcileSubscriptions(authHeader)
                if (resp.isFail()) throw ApiException(resp)
                resp
            }.onFailure { AppLog.tag(TAG) }

            // 3) After reconciliation, refresh local caches silently
            runCatching { CreditsRepository.refreshCredits() }

            // Failures of both cache refreshes are dropped without logging.
            runCatching { UserManager.syncSubscriptionStatus() }
        }
    }
}
