/*
 * Shows a page full-screen in a WebView under a top bar, with a centred spinner while a page
 * loads. A 50 ms delayed effect sets the ready flag, and only then does the AndroidView factory
 * build the WebView. The factory wires in WebPageClient, so page events update the shared loading
 * and title states. It also stores the WebView in shared state so the disposal effect can destroy
 * it when the screen leaves composition.
 */
package com.cynorel.faceflare.web

import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import ui.components.FLTopBar

@Composable
fun WebViewScreen(
    url: String,
    title: String?,
    showTitle: Boolean = true,
    onBack: () -> Unit
) {
    // Starts true so the spinner shows during the delay, before any WebView exists.
    val isLoading = remember { mutableStateOf(true) }
    // A null title falls back to the placeholder until the page reports a non-empty title.
    val pageTitle = remember { mutableStateOf(title ?: "Loading...") }
    // Filled by createWebView and read by WebViewDisposer. If the screen is disposed before the
    // factory runs, it stays null and disposal does nothing.
    val webView = remember { mutableStateOf<WebView?>(null) }
    val isWebViewReady = remember { mutableStateOf(false) }
    
    // Create the WebView only after a short delay
    LaunchedEffect(Unit) {
        delay(50L)
        setReadyState(isWebViewReady, true)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With showTitle false the top bar gets null, and WebPageClient also skips title
            // updates.
            FLTopBar(
                title = if (showTitle) getPageTitle(pageTitle) else null,
                onBack = onBack
            )
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Only create WebView when ready
                if (isWebViewReady.value) {
                    // The factory runs once per AndroidView instance, so later recompositions
                    // don't reload the url.
                    AndroidView(
                        factory = { context ->
                            createWebView(url, isLoading, showTitle, pageTitle, webView, context)
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // Loading indicator
                if (isLoading.value) {
                    // Drawn after the WebView in the same Box, so it sits on top of the page.
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White
                    )
                }
            }
        }
    }

    // Destroy the WebView when leaving the composition
    DisposableEffect(Unit) {
        // Keyed on Unit, so disposal happens only when the screen leaves composition, not on
        // recomposition.
        createDisposableEffect(webView, this)
    }
}

private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun createWebView(
    url: String,
    isLoading: MutableState<Boolean>,
    showTitle: Boolean,
    pageTitle: MutableState<String>,
    webView: MutableState<WebView?>,
    context: android.content.Context
): WebView {
    return WebView(context).apply {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // Uses cached copies when present, even stale ones, and goes to the network only on a
            // miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            
            // Performance optimizations
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        webViewClient = WebPageClient(isLoading, showTitle, pageTitle)
        // Stored before loadUrl so the disposer can reach the WebView even if the page never
        // finishes loading.
        setWebView(webView, this)
        loadUrl(url)
    }
}

private fun createDisposableEffect(webView: MutableState<WebView?>, scope: DisposableEffectScope): DisposableEffectResult {
    return WebViewDisposer(webView)
}

// Helper function to set loading state
private fun setLoadingState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Helper function to get page title
private fun getPageTitle(state: MutableState<String>): String {
    // Reading state.value during composition subscribes the caller, so title changes from
    // WebPageClient recompose the top bar.
    return state.value
}

// Helper function to set page title
private fun setPageTitle(state: MutableState<String>, value: String) {
    state.value = value
}

// Helper function to get web view
private fun getWebView(state: MutableState<WebView?>): WebView? {
    return state.value
}

// Helper function to set web view
private fun setWebView(state: MutableState<WebView?>, value: WebView?) {
    state.value = value
}

private fun setReadyState(state: MutableState<Boolean>, value: Boolean) = setBooleanState(state, value)

/**
 * These public wrappers are called from WebPageClient and WebViewDisposer and only forward to the
 * private setters and getters.
 */
fun setPageLoading(state: MutableState<Boolean>, value: Boolean) = setLoadingState(state, value)

fun updatePageTitle(state: MutableState<String>, value: String) = setPageTitle(state, value)

fun getActiveWebView(state: MutableState<WebView?>) = getWebView(state)
