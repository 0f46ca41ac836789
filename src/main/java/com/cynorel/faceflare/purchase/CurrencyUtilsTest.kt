/*
 * Exercises CurrencyFormatter by printing what its symbol, name, amount and fallback lookups
 * return for fixed sample inputs, so results are checked by reading console output, not by
 * assertions. The three functions share no state and can run in any order.
 */
package com.cynorel.faceflare.purchase

/**
 * CurrencyUtils 测试类
 * 用于验证货币符号转换逻辑是否正确
 */
object CurrencyUtilsTest {
    
    /**
     * 测试基本的ISO代码到符号转换
     */
    fun testCodeToSymbol() {
        // Each expected symbol is only printed beside the actual one, never compared, so a
        // mismatch does not fail.
        val testCases = listOf(
            "HKD" to "HK$",
            "USD" to "$", 
            "CNY" to "¥",
            "EUR" to "€",
            "GBP" to "£",
            "JPY" to "¥",
            "KRW" to "₩",
            "AUD" to "A$",
            "CAD" to "CA$",
            "SGD" to "S$"
        )

        println("=== CurrencyUtils 测试结果 ===")
        testCases.forEach { (code, expectedSymbol) ->
            val actualSymbol = CurrencyFormatter.getCurrencySymbol(code)
            val displayName = CurrencyFormatter.getCurrencyName(code)
            val status = "$code -> $actualSymbol (预期: $expectedSymbol) | 显示名: $displayName"
            println(status)
        }
    }
    
    /**
     * 测试从价格字符串中提取货币符号
     */
    fun testExtractSymbolFromPrice() {
        // Samples include multi-character prefixes like "HK$" and a comma separator, as in
        // "₩25,000".
        val testPrices = listOf(
            "HK$318.00",
            "$29.99",
            "€19.99", 
            "¥299",
            "£15.99",
            "₩25,000"
        )
        
        println("\n=== 从价格字符串提取货币符号 ===")
        testPrices.forEach { price ->
            val extracted = CurrencyFormatter.extractAmount(price)
            val result = "$price -> $extracted"
            println(result)
        }
    }
    
    /**
     * 测试智能货币符号获取
     */
    fun testSmartSymbolLookup() {
        // The last two cases pass an unknown code and a null code.
        val testCases = listOf(
            Triple("HKD", "HK$318.00", "智能获取港币符号"),
            Triple("USD", "$29.99", "智能获取美元符号"),
            Triple("INVALID", "€19.99", "无效代码时从价格提取"),
            Triple(null, "¥299", "空代码时从价格提取")
        )
        
        println("\n=== 智能货币符号获取 ===")
        testCases.forEach { (code, price, description) ->
            val result = CurrencyFormatter.getSymbolOrFallback(code, price)
            // A null code prints as the text "null".
            val status = "$description: $code + $price -> $result"
            println(status)
        }
    }
}
