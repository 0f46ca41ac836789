/*
 * Supplies a ready-made lazy-list item that shows a loading row: a small spinner next to the
 * localized loading text, centred across the full width. Callers pass loadingComposable straight
 * in as item content, and it only forwards to the private LoadingContent, so the layout is defined
 * in one place.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object CoinsHistoryComposables {
    /**
     * The LazyItemScope receiver matches the content parameter of LazyListScope.item, so the
     * lambda can be handed over without wrapping it.
     */
    val loadingComposable: @Composable LazyItemScope.() -> Unit = {
        LoadingContent()
    }

    @Composable
    private fun LazyItemScope.LoadingContent() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // spacedBy keeps a 6 dp gap between spinner and text and centres the pair when the Row
            // has spare width.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp)
                )
                // copy keeps the rest of style2 and only swaps the colour for white at 60%
                // opacity, which dims the label.
                FLText(
                    text = stringResource(R.string.loading),
                    style = TextStyles.style2.copy(
                        color = Color.White.copy(alpha = 0.6f)
                    )
                )
            }
        }
    }
}
