/*
 * The checks compare the deep link's scheme and host and read a trimmed order id from its query.
 * Nothing is stored between calls.
 */
package com.cynorel.faceflare.purchase

import android.content.Intent

/**
 * Reads payment and subscription return deep links and their order id.
 */
object PaymentReturnHelper {
    const val SCHEME = "beauto"
    const val PATH_PAYMENT_RETURN = "payment-return"
    const val PATH_SUBSCRIPTION_RETURN = "subscription-return"
    const val PARAM_ORDER_ID = "order_id"

    fun isPaymentReturn(intent: Intent?): Boolean {
        return matchesReturnUri(intent, PATH_PAYMENT_RETURN)
    }

    fun isSubscriptionReturn(intent: Intent?): Boolean {
        return matchesReturnUri(intent, PATH_SUBSCRIPTION_RETURN)
    }

    fun matchesReturnUri(intent: Intent?, path: String): Boolean {
        val uri = intent?.data ?: return false
        return uri.scheme == SCHEME && uri.host == path
    }

    fun getOrderId(intent: Intent?): String? {
        val uri = intent?.data ?: return null
        // For example, " 42 " gives "42", while a blank or missing order_id gives null.
        return uri.getQueryParameter(PARAM_ORDER_ID)?.trim()?.takeIf { it.isNotEmpty() }
    }
}
