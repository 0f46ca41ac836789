/*
 * launch puts the URL and the toolbar flag into Intent extras, and ComposePage reads them back
 * under the same keys to build WebViewScreen, with finish as its back action.
 */
package com.cynorel.faceflare.web

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel

// Shows one web page (banner links) in WebViewScreen; showToolbar decides whether the page title is shown.
class WebViewActivity : BaseActivity<BaseViewModel>() {

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_SHOW_TOOLBAR = "show_toolbar"

        fun launch(context: Context, url: String, showToolbar: Boolean = true) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_SHOW_TOOLBAR, showToolbar)
            )
        }
    }

    @Composable
    override fun BoxScope.ComposePage(paddingValues: PaddingValues) {
        // A missing URL becomes an empty string, and a missing flag defaults to true, as in
        // launch; no title is passed.
        WebViewScreen(
            url = intent.getStringExtra(EXTRA_URL).orEmpty(),
            title = null,
            showTitle = intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, true),
            onBack = { finish() }
        )
    }
}
