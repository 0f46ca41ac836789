/*
 * Supplies two RowScope content lambdas for an app-update dialog's buttons. Each public lambda
 * only calls a private extension that renders an FLText from a string resource in the shared
 * button text style, recolored: white for update-now, the palette text color at 85% alpha for
 * later.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles.buttonText as ButtonTextStyle
import ui.theme.ColorPalette.textColor as TextColor

object AppUpdateDialogLambdas {
    /**
     * Held as vals so callers pass ready lambdas; invoking one needs a RowScope receiver.
     */
    val updateNowLambda: @Composable RowScope.() -> Unit = {
        updateNowButton()
    }

    val updateLaterLambda: @Composable RowScope.() -> Unit = {
        updateLaterButton()
    }

    @Composable
    private fun RowScope.updateNowButton() {
        FLText(
            text = stringResource(R.string.str_update_now),
            style = ButtonTextStyle.copy(
                color = Color.White
            )
        )
    }

    @Composable
    private fun RowScope.updateLaterButton() {
        FLText(
            text = stringResource(R.string.str_update_later),
            style = ButtonTextStyle.copy(
                color = TextColor.copy(alpha = 0.85f)
            )
        )
    }

}
