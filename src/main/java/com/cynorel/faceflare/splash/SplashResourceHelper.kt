/*
 * Returns four asset URIs for the splash carousel, taken from the current language's folder or, if
 * any of its images is missing, from the default folder.
 */
package com.cynorel.faceflare.splash

import android.content.Context

import com.cynorel.faceflare.utils.LanguageHelper

/**
 * Splash 轮播图资源管理。
 *
 * 路径规则：
 *   assets/splash/{langCode}/splash_{langCode}_01.png ~ 04.png
 *   assets/splash/default/splash_default_01.png ~ 04.png（兜底）
 *
 * 如果当前语言目录下没有图片资源，自动降级使用 default。
 */
object SplashResourceHelper {

    fun loadSplashImages(context: Context): List<String> {
        val languageCode = LanguageHelper.getLanguageCode()
        val images = splashPaths(context, languageCode, 4)
        if (images.isNotEmpty()) return images

        return defaultSplashPaths(4)
    }

    private fun splashPaths(
        context: Context,
        languageCode: String,
        count: Int
    ): List<String> = buildList {
        repeat(count) { index ->
            val fileName = "splash_${languageCode}_${(index + 1).toString().padStart(2, '0')}.png"
            val path = "splash/$languageCode/$fileName"
            // Because repeat and buildList are inline, this return leaves splashPaths itself and
            // drops images already added, so one missing file switches to the whole default set.
            if (!assetExists(context, path)) return emptyList()
            add("file:///android_asset/$path")
        }
    }

    private fun defaultSplashPaths(count: Int): List<String> = buildList {
        repeat(count) { index ->
            val fileName = "splash_default_${(index + 1).toString().padStart(2, '0')}.png"
            add("file:///android_asset/splash/default/$fileName")
        }
    }

    private fun assetExists(context: Context, path: String): Boolean {
        return try {
            // Opening and closing the stream is the existence check; any exception counts as
            // missing.
            context.assets.open(path).use { }
            true
        } catch (e: Exception) {
            false
        }
    }
}
