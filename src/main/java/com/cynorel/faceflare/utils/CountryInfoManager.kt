/*
 * Reads the device's region from the first system locale and turns it into a two-letter country
 * code, a phone calling code through libphonenumber's shared PhoneNumberUtil, or a display name.
 */
package com.cynorel.faceflare.utils

import androidx.core.app.LocaleManagerCompat
import com.cynorel.App
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** 获取国家/地区相关信息的统一管理类（使用 libphonenumber） */
object CountryInfoManager {
    // 延迟初始化
    private val phoneNumberLazy: Lazy<PhoneNumberUtil> = lazy { createPhoneNumberUtil() }

    /** 创建 PhoneNumberUtil 实例 */
    private fun createPhoneNumberUtil(): PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /** 手机号区号（纯数字） */
    fun getRegionCallingCode(): String {
        val regionCode = getRegionCode()
        // libphonenumber returns 0 for regions it does not know, so an unrecognised code yields
        // "0"; the empty string comes only from an exception.
        val code = runCatching { getPhoneNumberUtil().getCountryCodeForRegion(regionCode) }.getOrNull()
        return code?.toString() ?: ""
    }

    /**
     * 获取当前区域代码
     *
     * @return 国家代码
     */
    fun getRegionCode(): String {
        // A system locale with no country part falls back to the JVM default locale's country.
        return getSystemLocale().country.ifEmpty { Locale.getDefault().country }
    }

    /**
     * 获取当前区域名称
     * 例如 - 中国
     *
     * @return 国家名
     */
    fun getRegionDisplayName(): String {
        return RegionNames.getDisplayName(getSystemLocale())
    }

    /** 获取或维护 PhoneNumberUtil 实例（线程安全，延迟初始化） */
    fun getPhoneNumberUtil(): PhoneNumberUtil = phoneNumberLazy.value

    /** 获取系统语言  */
    fun getSystemLocale(): Locale {
        val locales = LocaleManagerCompat.getSystemLocales(App.app)
        return when {
            locales.isEmpty() -> Locale.getDefault()
            else -> locales.get(0) ?: Locale.getDefault()
        }
    }

}
