/*
 * Holds the label content of the subscribe page's continue button, both as a composable function
 * and as a lambda value that can be passed where a RowScope content slot is expected. The lambda
 * forwards its RowScope to continueButton, which draws a full-width box with a centered localized
 * "continue" label and an arrow icon pinned to the end.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import ui.components.FLIcon
import ui.components.FLText
import ui.theme.TextStyles.buttonText as buttonTextStyle

object SubscribeComposables {
    
    // Content of the subscribe page's NoRippleButton
    val noRippleButtonLambda: @Composable (RowScope) -> Unit = { p ->
        continueButton(p)
    }
    
    @Composable
    fun continueButton(noRippleButton: RowScope) {
        // Layering text and icon in one Box keeps the label centered on the full width, whatever
        // the icon's size.
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
            FLText(
                text = stringResource(R.string.str_continue),
                style = buttonTextStyle,
            )
            // The icon's own align modifier overrides the Box's centered contentAlignment, placing
            // it at the right edge inside the 16dp padding.
            FLIcon(Modifier.align(Alignment.CenterEnd), R.drawable.icon_end_arrow)
        }
    }
}
