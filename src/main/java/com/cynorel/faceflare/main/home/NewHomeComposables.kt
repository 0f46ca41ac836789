/*
 * Exposes composable lambdas for home list slots: a banner, a sticky header, a spacer, an items
 * section and a card body. Each public val only forwards, through run, to a private extension
 * function in LazyItemScope or ColumnScope. The val can then be handed to lazy list item builders
 * as content, while the body remains a named composable.
 */
package com.cynorel.faceflare.main.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import com.cynorel.faceflare.main.home.components.HomeBanner
import ui.components.FLImage

object NewHomeComposables {
    val componentItemLambda: @Composable LazyItemScope.() -> Unit = {
        run { componentItemContent() }
    }

    @Composable
    private fun LazyItemScope.componentItemContent() {
        HomeBanner()
    }

    val stickyHeaderLambda: @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
        run { stickyHeaderContent(index) }
    }

    @Composable
    private fun LazyItemScope.stickyHeaderContent(index: Int) {
        // Passes null to HomeSections.StickyHeader, and the Int index received by the lambda is
        // not forwarded.
        HomeSections.StickyHeader(null)
    }

    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = {
        run { spacerItemContent() }
    }

    @Composable
    private fun LazyItemScope.spacerItemContent() {
        // The 76 dp size matches the grid spacer in CreationsComposables.
        Spacer(modifier = Modifier.size(76.dp))
    }

    val itemsLambda: @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
        run { itemsContent(index) }
    }

    @Composable
    private fun LazyItemScope.itemsContent(index: Int) {
        HomeSections.ItemsSection()
    }

    val cardLambda: @Composable ColumnScope.() -> Unit = { run { cardContent() } }

    @Composable
    private fun ColumnScope.cardContent() {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The thumbnail fills the centered Box and is cropped with ContentScale.Crop, so it
            // covers the card without distortion.
            FLImage(
                model = R.mipmap.default_thubnail,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
