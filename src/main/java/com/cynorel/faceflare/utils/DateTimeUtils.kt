/*
 * Converts date-time text and epoch milliseconds between the device's time zone and UTC using
 * SimpleDateFormat or, on API 26 and newer, java.time. The parsing methods build new formatters on
 * every call and return the input string unchanged when it cannot be parsed.
 */
package com.cynorel.faceflare.utils

import android.os.Build
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** 时间/日期相关的通用工具 */
object DateTimeUtils {
    /**
     * 将本地时间字符串转换为目标格式
     * @param localTimeString 本地时间字符串，格式为 "yyyy-MM-dd HH:mm:ss"
     * @param inputPattern 输入时间字符串的格式，默认为 "yyyy-MM-dd HH:mm:ss"
     * @param outputPattern 输出时间字符串的格式，默认为 "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
     * @return 转换后的时间字符串
     */
    fun reformatLocalTime(
        localTimeString: String,
        inputPattern: String = "yyyy-MM-dd HH:mm:ss",
        outputPattern: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    ): String {
        return try {
            val inputFormatter = SimpleDateFormat(inputPattern, Locale.getDefault())
            inputFormatter.timeZone = TimeZone.getDefault()
            val outputFormatter = SimpleDateFormat(outputPattern, Locale.getDefault())
            outputFormatter.timeZone = TimeZone.getTimeZone("UTC")
            // The input is parsed in the device zone and printed in UTC: on a UTC+8 device,
            // 08:00:00 becomes 00:00:00.000Z of the same day, and the Z in the default output is
            // literal text.
            val date = inputFormatter.parse(localTimeString) ?: Date()
            outputFormatter.format(date)
        } catch (e: Exception) {
            // 解析失败返回原始字符串
            localTimeString
        }
    }

    /** 将毫秒时间戳按给定格式格式化为本地时区日期字符串 */
    fun formatEpochMillis(millis: Long, pattern: String = "yy.MM.dd"): String {
        // Both branches format in the system default zone; java.time is used only where the
        // platform provides it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter.ofPattern(pattern)
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(millis))
        } else {
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
        }
    }

    /**
     * 格式化 UTC 时间字符串为本地时间格式
     * @param utcTimeString UTC 时间字符串，如 "2025-08-22T15:50:01.000Z" 或 "2025-08-22T15:50:01.000+08:00"
     * @param outputPattern 输出格式，默认 "MM-dd HH:mm"
     * @return 格式化后的本地时间字符串
     */
    fun formatUtcTime(utcTimeString: String, outputPattern: String = "MM-dd HH:mm"): String {
        val outputFormatter = SimpleDateFormat(outputPattern, Locale.getDefault())
        outputFormatter.timeZone = TimeZone.getDefault()

        // 尝试多种可能的输入格式
        val inputFormats = arrayOf(
            // ISO 8601 带时区偏移格式，如 2025-08-22T15:50:01.000+08:00
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault()),
            // ISO 8601 带 Z 后缀的 UTC 格式（需指定时区）
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            },
            // 常规时间字符串格式（假设为UTC）
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        )

        // Formats are tried in array order and the first successful parse wins: an input of 15:50
        // ending in +08:00 shows as 15:50 on a UTC+8 device, while text with a literal Z or with
        // no zone is read as UTC.
        for (inputFormatter in inputFormats) {
            try {
                val date = inputFormatter.parse(utcTimeString) ?: Date()
                return outputFormatter.format(date)
            } catch (e: Exception) {
                // 继续尝试下一种格式
                continue
            }
        }

        // 如果所有格式都解析失败，返回原始字符串
        return utcTimeString
    }

    /** 获取当前时间的格式化字符串 */
    fun formatNow(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        // Uses the same local-zone formatting as formatEpochMillis, applied to the current clock.
        return formatEpochMillis(System.currentTimeMillis(), pattern)
    }
}
