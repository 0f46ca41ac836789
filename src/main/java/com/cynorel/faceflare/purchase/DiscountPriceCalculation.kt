/*
 * Holds an original price, a discount price and a discount percentage as private strings, returned
 * unchanged by the three raw getters.
 */
package com.cynorel.faceflare.purchase

/**
 * 折算优惠价格数据类
 */
data class DiscountPriceCalculation(
    private val originalPrice: String,
    private val discountPrice: String,
    private val discountPercentage: String
) {
    fun getOriginalPriceRaw(): String {
        return originalPrice
    }

    fun getDiscountPriceRaw(): String {
        return discountPrice
    }

    fun getDiscountPercentageRaw(): String {
        return discountPercentage
    }
}
