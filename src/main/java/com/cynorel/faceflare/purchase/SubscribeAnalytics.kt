/*
 * Sends subscribe-page and purchase analytics through AnalyticsManager.trackNamedEvent, one fixed
 * event name per method with parameters passed under fixed keys. The two success reporters first
 * log their own specific event and then call trackPurchaseSuccess, so each reported success also
 * yields a shared "purchase_success" event tagged by type. No state is kept between calls.
 */
package com.cynorel.faceflare.purchase

import com.cynorel.faceflare.analytics.AnalyticsManager

object SubscribeAnalytics {
    
    fun trackButtonClick(buttonName: String) {
        AnalyticsManager.trackNamedEvent(
            "btn_click_subs_page",
            mapOf("btn_name" to buttonName)
        )
    }

    
    /**
     * Numeric fields go into the map as Int and Double, so the parameter map is mixed-type rather
     * than all strings.
     */
    fun trackCreditsPurchaseSuccess(productId: String, creditsAmount: Int, price: Double, currency: String) {
        AnalyticsManager.trackNamedEvent(
            "credits_purchase_success",
            mapOf(
                "product_id" to productId,
                "credits_amount" to creditsAmount,
                "price" to price,
                "currency" to currency
            )
        )
        
        // The second event makes credits purchases countable next to subscriptions under the
        // single "purchase_success" name, with type "credits".
        trackPurchaseSuccess("credits", productId)
    }

    
    fun trackDiscountDialogClick(buttonName: String, discountType: String) {
        AnalyticsManager.trackNamedEvent(
            "discount_dialog_click",
            mapOf(
                "btn_name" to buttonName,
                "discount_type" to discountType
            )
        )
    }

    
    fun trackDiscountDialogShow(discountType: String) {
        AnalyticsManager.trackNamedEvent(
            "discount_dialog_show",
            mapOf("discount_type" to discountType)
        )
    }

    
    fun trackDiscountSubsPurchase(status: String, subsProduct: String) {
        AnalyticsManager.trackNamedEvent(
            "discount_subs_purchase",
            mapOf(
                "status" to status,
                "subs_product" to subsProduct
            )
        )
    }

    
    /**
     * A null pageFrom sends the event with an empty parameter map instead of a null value.
     */
    fun trackSubscribePageShow(pageFrom: String?) {
        val parameters = buildMap<String, Any> {
            pageFrom?.let { put("page_from", it) }
        }
        AnalyticsManager.trackNamedEvent("page_show_subscribe", parameters)
    }

    
    /**
     * Already called by both success methods, so calling it directly after either of them logs
     * "purchase_success" twice for one purchase.
     */
    fun trackPurchaseSuccess(type: String, productId: String) {
        AnalyticsManager.trackNamedEvent(
            "purchase_success",
            mapOf(
                "type" to type,
                "product_id" to productId
            )
        )
    }

    
    fun trackSubsPurchase(status: String, subsProduct: String) {
        AnalyticsManager.trackNamedEvent(
            "subs_purchase",
            mapOf(
                "status" to status,
                "subs_product" to subsProduct
            )
        )
    }

    
    fun trackSubsPurchaseSuccess(subsProduct: String) {
        AnalyticsManager.trackNamedEvent(
            "subs_purchase_success",
            mapOf("subs_product" to subsProduct)
        )

        // Mirrors the credits path, with type "subscription" and the subscription product id as
        // the product_id.
        trackPurchaseSuccess("subscription", subsProduct)
    }
}
