package com.cynorel.faceflare.utils

import java.util.Locale

/** Localised region names, e.g. "中国" for zh-CN when the app's language is Chinese. */
object RegionNames {
    /** The region of [locale], named in the app's current language; empty if [locale] has no region. */
    fun getDisplayName(locale: Locale): String = locale.getDisplayCountry(Locale.getDefault())
}
