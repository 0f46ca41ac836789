/*
 * Draws a modal card with a message from a string resource and one full-width OK button. The
 * dialog has no dismiss path of its own. It leaves the screen only when the caller stops composing
 * it, for example from onDismiss.
 */
package com.cynorel.faceflare.components

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.navigation.NoRippleButton
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

// Shown while the account is restricted: back and outside taps do nothing; the button calls onDismiss.
@Composable
fun AccountAbnormalDialog(@StringRes messageRes: Int, onDismiss: () -> Unit) {
    // onDismissRequest is empty, so a dismiss request would change nothing. The two flags also
    // stop back presses and outside taps from raising one.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // fillMaxWidth lets TextAlign.Center centre the message across the whole card. Without
            // it, the text would centre only within its own width.
            FLText(text = stringResource(messageRes), style = TextStyles.body, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            NoRippleButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary)
            ) {
                // The button's only content is the label from R.string.ok, in the button text
                // style.
                FLText(text = stringResource(R.string.ok), style = TextStyles.buttonText)
            }
        }
    }
}
