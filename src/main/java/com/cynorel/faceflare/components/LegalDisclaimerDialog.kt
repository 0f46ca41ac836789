/*
 * Shows the disclaimer text above two equal-width buttons, decline on the left and agree on the
 * right. The choice goes to the callbacks and is not stored here, so the caller must both record
 * it and stop composing the dialog. LegalDisclaimerText emits bare texts with no container of its
 * own, so whatever layout hosts it sets its spacing.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.navigation.NoRippleButton
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

// First-launch disclaimer: it can't be dismissed by back or outside taps; only agree or decline.
@Composable
fun LegalDisclaimerDialog(onAgree: () -> Unit, onDecline: () -> Unit) {
    // The empty onDismissRequest, together with both flags off, leaves the two buttons as the only
    // way to act on the dialog.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        // The four texts from LegalDisclaimerText and the button row all land directly in this
        // Column, so the 12 dp gap falls between each of them.
        Column(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            LegalDisclaimerText()
            // weight(1f) on both buttons splits the row's width equally between them.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Decline is drawn first and in the muted palette28 colour. Its label comes from
                // disagreeButtonLambda.
                NoRippleButton(
                    onClick = onDecline,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.palette28),
                    content = LegalDisclaimerComposables.disagreeButtonLambda
                )
                // Agree is drawn second, in buttonPrimary.
                NoRippleButton(
                    onClick = onAgree,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary),
                    content = LegalDisclaimerComposables.agreeButtonLambda
                )
            }
        }
    }
}

// The disclaimer's title, subtitle and two sections; the purchase terms sheet shows them too.
@Composable
fun LegalDisclaimerText() {
    // The title uses the full text colour, and the subtitle below it is set in textSecondary.
    FLText(text = stringResource(R.string.legal_disclaimer_title), style = TextStyles.title)
    FLText(text = stringResource(R.string.legal_disclaimer_subtitle), style = TextStyles.style2.copy(color = ColorPalette.textSecondary))
    // The bullet is added here in code, so the two section strings hold only their own text.
    FLText(text = "\u2022 " + stringResource(R.string.legal_disclaimer_section_1), style = TextStyles.style2)
    FLText(text = "\u2022 " + stringResource(R.string.legal_disclaimer_section_2), style = TextStyles.style2)
}
