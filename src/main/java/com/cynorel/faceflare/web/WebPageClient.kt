/*
 * Mirrors WebView page events into Compose state. A page start sets the shared loading flag, and a
 * page finish clears it. When titles are shown, a finish also copies a non-empty page title into
 * the shared title state.
 */
package com.cynorel.faceflare.web

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/**
 * WebViewClient that tracks the loading state and updates the page title
 */
class WebPageClient(
    private val isLoading: MutableState<Boolean>,
    private val showTitle: Boolean,
    private val pageTitle: MutableState<String>
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view, url, favicon)
        setPageLoading(isLoading, true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        setPageLoading(isLoading, false)
        if (showTitle) {
        // A null or empty title leaves the previous title in place, such as the caller's title or
        // the placeholder.
        view?.title?.let { title ->
            if (title.isNotEmpty()) {
                updatePageTitle(pageTitle, title)
            }
        }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning false keeps every navigation inside this WebView.
        return false
    }
}
