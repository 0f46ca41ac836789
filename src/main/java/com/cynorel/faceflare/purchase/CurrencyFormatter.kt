package com.cynorel.faceflare.purchase

import java.util.Locale

/**
 * Utility for currency formatting in purchase surfaces.
 */
object CurrencyFormatter {
    fun getCurrencySymbol(priceCurrencyCode: String?): String {
        if (priceCurrencyCode.isNullOrEmpty()) return ""
        return try {
            // getInstance throws on codes that are not ISO 4217; the raw code is returned instead.
            java.util.Currency.getInstance(priceCurrencyCode).symbol
        } catch (_: Exception) {
            priceCurrencyCode
        }
    }

    fun getCurrencyName(priceCurrencyCode: String?, locale: Locale = Locale.getDefault()): String {
        if (priceCurrencyCode.isNullOrEmpty()) return ""
        return try {
            java.util.Currency.getInstance(priceCurrencyCode).getDisplayName(locale)
        } catch (_: Exception) {
            priceCurrencyCode
        }
    }

    // Returns the first run of characters that are not digits, separators or whitespace
    fun extractAmount(priceText: String?): String {
        if (priceText.isNullOrEmpty()) return ""
        // For "4,99 €" this yields "€"; a bare "4.99" yields "".
        val amountPattern = Regex("""[^\d.,\s]+""")
        return amountPattern.findAll(priceText).firstOrNull()?.value ?: ""
    }

    // When the code has no known symbol, take the one shown in the formatted price
    fun getSymbolOrFallback(priceCurrencyCode: String?, priceText: String?): String {
        val currencySymbol = getCurrencySymbol(priceCurrencyCode)
        // With no symbol for the locale, symbol falls back to the code itself, so equality means
        // no symbol was found.
        if (priceCurrencyCode == currencySymbol && priceText != null) {
            val extractedAmount = extractAmount(priceText)
            if (extractedAmount.isNotEmpty()) {
                return extractedAmount
            }
        }
        return currencySymbol
    }
}
