/*
 * Provides two RowScope content slots as stored lambdas, each rendering one localized white label:
 * the save-location choice in style5 at 15sp and the subscribe label in style2 at 14sp.
 */
package com.cynorel.faceflare.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object SettingActivityComposables {

    /**
     * Created once with the object, so each use passes the same lambda instance rather than a new
     * one per call.
     */
    val chooseSaveLocationLambda: @Composable RowScope.() -> Unit = { ChooseSaveLocation() }
    val subscribeLambda: @Composable RowScope.() -> Unit = { SubscribeButton() }

    @Composable
    private fun RowScope.ChooseSaveLocation() {
        FLText(
            text = stringResource(R.string.str_save_location_choose),
            style = TextStyles.style5.copy(color = Color.White, fontSize = 15.sp)
        )
    }

    @Composable
    private fun RowScope.SubscribeButton() {
        FLText(
            text = stringResource(R.string.str_subscribe),
            style = TextStyles.style2.copy(color = Color.White, fontSize = 14.sp)
        )
    }
}
