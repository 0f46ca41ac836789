/*
 * Holds shared composable content for MainActivity buttons: a RowScope lambda that draws the
 * localized OK label in white, using the app's text style, for use inside a button row.
 */
package com.cynorel.faceflare.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object MainActivityComposables {
    // 无涟漪按钮的OK文字内容
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        FLText(
            text = stringResource(R.string.ok),
            style = TextStyles.style2.copy(
                color = Color.White
            ),
        )
    }
}
