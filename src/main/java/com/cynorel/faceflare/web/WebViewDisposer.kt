/*
 * Destroys the WebView last stored in the shared state when the owning Compose effect is disposed.
 */
package com.cynorel.faceflare.web

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposer(
    private val webView: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        getActiveWebView(webView)?.destroy()
    }
}
