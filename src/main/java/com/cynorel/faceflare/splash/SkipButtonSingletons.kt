/*
 * Supplies one shared composable row-content lambda that draws the localized skip label in the
 * subtitle colour, for callers that take RowScope content.
 */
package com.cynorel.faceflare.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

object SkipButtonSingletons {
    /**
     * Stored as a value, so callers can pass the same lambda straight in as row content.
     */
    val skipButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        renderSkipButton()
    }
}

@Composable
private fun renderSkipButton() {
    FLText(
        text = stringResource(id = R.string.str_skip),
        style = TextStyles.style4.copy(color = ColorPalette.subtitle)
    )
}
