/*
 * Supplies a RowScope composable lambda that draws one bold 16sp label from the done string
 * resource, for a caller to place inside its own row.
 */
package com.cynorel.faceflare.detail.batch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object BatchResultComposables {

    /**
     * Being a RowScope extension lambda, it can run only inside a row scope, which the private
     * doneButton receiver requires.
     */
    val composableContent: @Composable RowScope.() -> Unit = {
        doneButton()
    }

    @Composable
    private fun RowScope.doneButton() {

        FLText(
            text = stringResource(R.string.done),
            style = TextStyles.style2.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
        )
    }
}
