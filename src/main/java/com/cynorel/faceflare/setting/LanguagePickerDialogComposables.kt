/*
 * Exposes a prebuilt RowScope slot that shows the localized confirm string as text, for passing
 * wherever row-scoped content is expected.
 */
package com.cynorel.faceflare.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object LanguagePickerDialogComposables {

    /**
     * Held as a val, so the lambda is built once when the object initializes and every caller gets
     * the same instance.
     */
    val confirmButtonLambda: @Composable RowScope.() -> Unit = { ConfirmButton() }

    @Composable
    private fun RowScope.ConfirmButton() {
        FLText(
            modifier = Modifier.padding(vertical = 4.dp),
            text = stringResource(R.string.confirm),
            style = TextStyles.style5.copy(fontSize = 16.sp)
        )
    }
}
