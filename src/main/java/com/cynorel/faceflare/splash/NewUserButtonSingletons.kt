/*
 * Supplies one shared Compose content lambda for a button: a full-width Box with the continue
 * label centred and an end arrow pinned to the right. Because it is a val in an object, the lambda
 * is created once and reused.
 */
package com.cynorel.faceflare.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.cynorel.faceflare.R

import ui.components.FLIcon
import ui.components.FLText

import ui.theme.TextStyles

/**
 * NewUserActivity 中 NoRippleButton 的 content lambda 单例。
 * */
internal object NewUserButtonSingletons {
    /** NoRippleButton 的 content lambda：Box 内居中的 FLText 和靠右的 FLIcon */
    val noRippleButton: @Composable RowScope.() -> Unit = { noRippleButtonContent() }

    @Composable
    private fun RowScope.noRippleButtonContent() {
        // Children of a Box overlap, so Center puts the label mid-row, and the icon's own align
        // moves only the icon to the end.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            FLText(text = stringResource(R.string.str_continue), style = TextStyles.style5)
            FLIcon(
                modifier = Modifier.align(Alignment.CenterEnd),
                resId = R.drawable.icon_end_arrow
            )
        }
    }
}
