/*
 * Provides RowScope content for a continue button: the localized continue text is centred over the
 * full width, and an end-arrow icon is pinned to the end edge. The public lambda forwards to a
 * private composable that does not use the RowScope receiver.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import ui.components.FLIcon
import ui.components.FLText
import ui.theme.TextStyles

object DiscountSubscriptionComposables {
    val continueButtonComposable: @Composable RowScope.() -> Unit = {
        ContinueButtonContent()
    }

    @Composable
    private fun ContinueButtonContent() {
        // Text and icon share one Box, so the text stays centred on the whole width instead of
        // being pushed aside by the icon, and the 16 dp horizontal padding keeps the arrow away
        // from the edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            FLText(
                text = stringResource(R.string.str_continue),
                style = TextStyles.style5
            )
            // BoxScope.align places the icon at the vertical centre of the end side, independent
            // of where the text sits.
            FLIcon(
                Modifier.align(Alignment.CenterEnd),
                R.drawable.icon_end_arrow
            )
        }
    }
}
