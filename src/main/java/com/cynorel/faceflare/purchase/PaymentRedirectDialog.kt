/*
 * Shows a modal dialog that explains a payment redirect, lets the user tick a "don't show again"
 * box, and reports the choice through callbacks, while a separate function opens a support email
 * prefilled with device and account details. The dialog holds only the checkbox state itself.
 * Saving that choice, navigating and closing the dialog are all left to the caller's callbacks.
 */
package com.cynorel.faceflare.purchase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.User
import app.navigation.NoRippleButton
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.ToastHelper

/**
 * None of the three callbacks removes the dialog on its own, so the caller must stop composing it
 * to close it.
 */
@Composable
fun PaymentRedirectDialog(
    onContinue: (dontShowAgain: Boolean) -> Unit,
    onContact: () -> Unit,
    onDismiss: () -> Unit,
) {
    // remember keeps the tick across recompositions, but the value starts again at false whenever
    // the dialog re-enters composition, so a saved preference only survives through what
    // onContinue receives.
    var dontShowChecked by remember { mutableStateOf(false) }

    // onDismissRequest fires on back press or a tap outside the card, and the checkbox value is
    // not passed along on that path.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = ColorPalette.palette9),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 28.dp),
            ) {
                FLText(
                    text = stringResource(R.string.str_payment_redirect_title),
                    textAlign = TextAlign.Center,
                    style = TextStyles.style5.copy(fontSize = 20.sp, lineHeight = 28.sp),
                )
                Spacer(modifier = Modifier.height(12.dp))
                FLText(
                    text = stringResource(R.string.str_payment_redirect_body),
                    style = TextStyles.style2.copy(
                        color = Color.White.copy(alpha = 0.92f),
                        lineHeight = 22.sp,
                    ),
                )
                Spacer(modifier = Modifier.height(8.dp))
                FLText(
                    text = stringResource(R.string.str_payment_redirect_support),
                    style = TextStyles.style2.copy(
                        color = Color.White.copy(alpha = 0.72f),
                        lineHeight = 22.sp,
                    ),
                )
                Spacer(modifier = Modifier.height(16.dp))

                // Tapping anywhere on the row toggles the "don't show again" choice
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { dontShowChecked = !dontShowChecked }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null onCheckedChange leaves the checkbox display-only, so the row's
                    // clickable is the single place that flips the state.
                    Checkbox(
                        checked = dontShowChecked,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(
                            checkedColor = ColorPalette.primary,
                            uncheckedColor = Color.White.copy(alpha = 0.7f),
                            checkmarkColor = Color.White,
                        ),
                    )
                    FLText(
                        text = stringResource(R.string.str_payment_redirect_dont_show),
                        style = TextStyles.style2.copy(color = Color.White.copy(alpha = 0.9f)),
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // The lambda reads dontShowChecked at click time, so it passes whatever the box
                // shows when Continue is pressed.
                NoRippleButton(
                    onClick = { onContinue(dontShowChecked) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.primary),
                ) {
                    FLText(
                        text = stringResource(R.string.str_payment_redirect_continue),
                        style = TextStyles.style8,
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The transparent container makes this a secondary action under the filled
                // Continue button, and it reports no checkbox value.
                NoRippleButton(
                    onClick = onContact,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                ) {
                    FLText(
                        text = stringResource(R.string.str_payment_redirect_contact),
                        style = TextStyles.style8,
                    )
                }
            }
        }
    }
}

/**
 * The body is built as plain text with one section each for device, user and issue. The function
 * then asks the system to open it as a mailto link.
 */
fun sendPaymentIssueEmail(context: Context) {
    // The user may be null, in which case the ID line reads "Not available" and the status line
    // reads "Free".
    val user: User? = UserManager.getUser()

    // Build email body with device and user info
    val emailBody = buildString {
        appendLine("===== Device Information =====")
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        appendLine("Android Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine("App Version: 1.1.0 (2)")
        appendLine()
        appendLine("===== User Information =====")
        appendLine("User ID: ${user?.uuid ?: "Not available"}")
        // Quota is read separately from the user object, so the credits line is filled even when
        // the user is null.
        appendLine("Credits: ${UserManager.getQuota()}")
        // The comparison with true counts both a null user and a non-true flag as Free.
        appendLine("Subscription Status: ${if (user?.isSubscribed == true) "Pro" else "Free"}")
        appendLine()
        appendLine("===== Payment issue =====")
        appendLine()
    }

    // Start implicit intent to send email
    try {
        // Uri.encode percent-encodes the subject and body, so their spaces, newlines and
        // ampersands cannot split the query string; for example, a newline becomes %0A.
        val uri = Uri.parse(
            "mailto:support@app.example" +
            "?subject=" + Uri.encode(context.getString(R.string.str_payment_redirect_email_subject)) +
            "&body=" + Uri.encode(emailBody)
        )
        // ACTION_VIEW on a mailto URI lets the system pick any app that handles it, and
        // startActivity throws when no such app is present.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    } catch (e: Exception) {
        // Fallback for devices without email client
        ToastHelper.show(context.getString(R.string.send_email))
    }
}
