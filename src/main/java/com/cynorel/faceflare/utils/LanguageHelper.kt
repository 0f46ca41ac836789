/*
 * Reads and sets the app's UI language through AppCompat's per-app locale list, turning each
 * Locale into a short tag such as "en" or "zh-TW" via normalizeTag. The tag "system" stands for an
 * empty locale list, in which case the app follows the device language; setLanguageTag writes this
 * list and getAppLocaleTag reads it back. getLanguageOptions puts a localized follow-system entry
 * ahead of the fixed language list, and getCurrentDisplayName matches the stored tag against that
 * list. The first-launch language setup is offered only while SplashManager reports a first launch
 * and PreferenceHelper holds no selection flag, which refreshLanguage sets.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.cynorel.faceflare.R
import com.cynorel.faceflare.splash.SplashManager
import java.util.Locale

object LanguageHelper {
    const val SYSTEM_TAG = "system"

    private val SUPPORTED_LANGUAGES = listOf(
        LanguageOption("en", "English"),
        LanguageOption("zh", "简体中文"),
        LanguageOption("zh-TW", "繁體中文"),
        LanguageOption("ja", "日本語"),
        LanguageOption("ko", "한국어"),
        LanguageOption("ar", "العربية"),
        LanguageOption("bn", "বাংলা"),
        LanguageOption("de", "Deutsch"),
        LanguageOption("es", "Español"),
        LanguageOption("fa", "فارسی"),
        LanguageOption("fr", "Français"),
        LanguageOption("gu", "ગુજરાતી"),
        LanguageOption("hi", "हिन्दी"),
        LanguageOption("id", "Bahasa Indonesia"),
        LanguageOption("it", "Italiano"),
        LanguageOption("ms", "Bahasa Melayu"),
        LanguageOption("mr", "मराठी"),
        LanguageOption("nl", "Nederlands"),
        LanguageOption("pa", "ਪੰਜਾਬੀ"),
        LanguageOption("pl", "Polski"),
        LanguageOption("pt", "Português"),
        LanguageOption("ro", "Română"),
        LanguageOption("ru", "Русский"),
        LanguageOption("ta", "தமிழ்"),
        LanguageOption("te", "తెలుగు"),
        LanguageOption("th", "ไทย"),
        LanguageOption("tr", "Türkçe"),
        LanguageOption("uk", "Українська"),
        LanguageOption("ur", "اردو"),
        LanguageOption("vi", "Tiếng Việt"),
    )

    fun getLanguageCode(): String {
        // Resolves "system" to the device locale first, so the result is always a bare language
        // code; for example "zh-TW" yields "zh".
        return Locale.forLanguageTag(getCurrentLanguageTag()).language
    }

    fun getCurrentLanguageTag(): String {
        val appTag = getAppLocaleTag()
        return if (appTag == SYSTEM_TAG) {
            normalizeTag(Locale.getDefault())
        } else {
            appTag
        }
    }

    fun getCurrentDisplayName(context: Context): String {
        // Uses the stored tag rather than the resolved one, so follow-system shows its own label;
        // a tag missing from the list, such as "sv", is returned as is.
        val currentTag = getAppLocaleTag()
        return getLanguageOptions(context)
            .firstOrNull { it.tag == currentTag }
            ?.displayName
            ?: currentTag
    }

    fun getAppLocaleTag(): String {
        val locales = AppCompatDelegate.getApplicationLocales()
        if (locales.isEmpty) {
            return SYSTEM_TAG
        }
        // Only the first locale in the list counts, and a null entry is treated like an empty
        // list.
        val appLocale = locales.get(0) ?: return SYSTEM_TAG
        return normalizeTag(appLocale)
    }

    fun getLanguageOptions(context: Context): List<LanguageOption> {
        val systemLabel = context.getString(R.string.str_follow_system)
        // The follow-system entry always comes first, ahead of the 30 fixed languages.
        return listOf(LanguageOption(SYSTEM_TAG, systemLabel)) + SUPPORTED_LANGUAGES
    }

    fun hasExplicitLanguageSelection(context: Context): Boolean {
        return PreferenceHelper.isLanguageInitialSelected(context)
    }

    fun refreshLanguage(context: Context) {
        // Only sets the preference flag and does not change the locale, so setLanguageTag must be
        // called separately.
        PreferenceHelper.markLanguageInitialSelected(context)
    }

    fun setLanguageTag(languageTag: String) {
        if (languageTag == SYSTEM_TAG) {
            // An empty list makes AppCompat fall back to the device locale, which getAppLocaleTag
            // reads back as "system".
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
        }
    }

    fun shouldShowLanguageSetup(context: Context): Boolean {
        // Once the app is past its first launch this stays false, even if no language was ever
        // picked.
        return if (!SplashManager.isFirstLaunch(context)) {
            false
        } else {
            !hasExplicitLanguageSelection(context)
        }
    }

    fun resolveLanguageTag(locale: Locale): String {
        return normalizeTag(locale)
    }

    // Traditional Chinese (Hant script or Taiwan region) maps to "zh-TW", everything else to the bare language
    private fun normalizeTag(locale: Locale): String {
        if (locale.language == "zh" && locale.script == "Hant") {
            return "zh-TW"
        }
        // The comparison ignores case, and it catches locales the script check misses:
        // "zh-Hans-TW" has script Hans but country TW, so it still maps to "zh-TW".
        if (locale.language == "zh" && locale.country.equals("TW", true)) {
            return "zh-TW"
        }
        // Some platforms report Indonesian with the legacy code "in".
        return if (locale.language == "in") "id" else locale.language
    }

    /**
     * tag is the value passed to setLanguageTag, and displayName is shown to the user unchanged.
     */
    data class LanguageOption(
        val tag: String,
        val displayName: String,
    )
}
