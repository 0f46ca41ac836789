/*
 * Holds one in-app purchase event with its amount and currency.
 */
package analytics

import java.util.Currency

data class InAppPurchase(
    val eventName: String,
    val amount: Double,
    val currency: Currency,
)
