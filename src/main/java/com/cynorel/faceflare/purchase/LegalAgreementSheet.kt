/*
 * Shows a modal dialog with a disclaimer, a tick-box row, an agree button and a support link, and
 * reports every action through the three callbacks without closing itself. Its only state is the
 * checked flag. The row flips it, and the button reads it both to decide whether it is enabled and
 * for the value it passes on.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.navigation.NoRippleButton
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.components.LegalDisclaimerText

// Asks for the terms before a purchase: Agree stays disabled until the box is ticked.
// onLogin is the help link under the button; closing it without agreeing calls onDismissRequest.
@Composable
fun LegalAgreementSheet(onAgree: (Boolean) -> Unit, onLogin: () -> Unit, onDismissRequest: () -> Unit) {
    // Held with remember, so it survives recomposition but starts false again whenever the dialog
    // re-enters composition.
    var checked by remember { mutableStateOf(false) }
    Dialog(onDismissRequest = onDismissRequest) {
        Column(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            LegalDisclaimerText()
            // The whole row toggles the flag. With onCheckedChange set to null the Checkbox only
            // draws it, so one tap flips it once rather than twice.
            Row(modifier = Modifier.clickable { checked = !checked }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = checked, onCheckedChange = null)
                FLText(
                    text = stringResource(R.string.i_agree_to_the) + " " + stringResource(R.string.str_user_agreement) +
                        " & " + stringResource(R.string.str_privacy_agreement),
                    style = TextStyles.style2
                )
            }
            // The button is enabled only when checked is true, so onAgree in practice always
            // receives true.
            NoRippleButton(
                onClick = { onAgree(checked) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = checked,
                colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary)
            ) {
                FLText(text = stringResource(R.string.legal_disclaimer_agree), style = TextStyles.style2)
            }
            // Tapping the support text calls onLogin and leaves the dialog open, so closing it is
            // up to the caller.
            FLText(
                modifier = Modifier.clickable { onLogin() },
                text = stringResource(R.string.str_payment_redirect_support),
                style = TextStyles.style2.copy(color = ColorPalette.textSecondary)
            )
        }
    }
}
