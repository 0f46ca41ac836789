/*
 * Opens web links for the app. It prefers a Chrome Custom Tab with a dark toolbar and no title,
 * and falls back to a plain ACTION_VIEW intent when building or launching the tab throws. The
 * privacy-policy and terms pages are fixed URLs that go through openCustomTab. Failures never
 * reach the caller: the custom-tab path hands off to openInSystemBrowser, which logs the error and
 * shows a toast if that also fails.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.net.toUri
import com.cynorel.faceflare.utils.ToastHelper

object BrowserOpener {


    /**
     * 使用系统浏览器打开链接
     * @param context 上下文对象
     */
    private fun openInSystemBrowser(context: Context, url: String) {
        // Reached only as the fallback from openCustomTab. If startActivity throws, for example
        // because no app can handle the URI, the user sees a toast instead of a crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.show("无法打开网页")
        }
    }

    /**
     * Asks the package manager which activities handle a generic http view intent. Returns the
     * first package whose name contains "chrome", or null if none does.
     */
    private fun findChromePackageName(context: Context): String? {
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0
        ).forEach {
            if (it.activityInfo.packageName.contains("chrome")) {
                return it.activityInfo.packageName
            }
        }
        return null
    }

    /**
     * 使用自定义标签打开链接
     * @param context 上下文对象
     * @param shareState 为 true 时使用 CustomTabsIntent.SHARE_STATE_OFF，否则使用 CustomTabsIntent.SHARE_STATE_ON，默认为 true
     */
    fun openCustomTab(
        context: Context,
        url: String,
        shareState: Boolean = true
    ) {
        try {
            val builder = CustomTabsIntent.Builder().apply {
                setShareState(if (shareState) CustomTabsIntent.SHARE_STATE_OFF else CustomTabsIntent.SHARE_STATE_ON)
                val customTabsColorSchemeParams = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color(0xFF1A1A1A).toArgb())
                    .setNavigationBarColor(Color.Unspecified.toArgb())
                    .build()
                setDefaultColorSchemeParams(customTabsColorSchemeParams)
                setShowTitle(false)
            }
            val customTabsIntent = builder.build()
            // Passing a null package leaves the intent unrestricted, so the tab opens in whatever
            // browser handles the URL.
            customTabsIntent.intent.setPackage(findChromePackageName(context))
            customTabsIntent.launchUrl(context, url.toUri())
        } catch (e: Exception) {
            e.printStackTrace()
            openInSystemBrowser(context, url)
        }
    }

    /**
     * 打开隐私政策页面
     * @param context 上下文对象
     */
    fun openPrivacyPolicy(context: Context) {
        openCustomTab(context, "https://site.example/privacy-policy")
    }

    /**
     * 打开用户协议页面
     * @param context 上下文对象
     */
    fun openTermsOfService(context: Context) {
        openCustomTab(context, "https://site.example/terms-of-service")
    }
}
