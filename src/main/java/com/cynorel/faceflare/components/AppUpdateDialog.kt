/*
 * Shows a modal prompt about an app update, driven entirely by one AppUpdateData value. Its
 * forceUpdate flag picks the title and message strings, blocks every way of dismissing the dialog
 * and hides the later button, while its release notes fill an optional bullet list. The caller
 * owns visibility: the composable reports choices only through onUpdate and onDismiss and never
 * hides itself.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.model.AppUpdateData

import app.navigation.NoRippleButton as AppButton
import ui.components.FLText as AppText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * Holds no state apart from the remembered dismiss lambda. For example, with forceUpdate false and
 * six notes, it shows the available-update title, four bullets and both buttons.
 */
@Composable
fun AppUpdateDialog(
    data: AppUpdateData,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // A forced update cannot be dismissed
    val dismissOnClick = remember(data, onDismiss) {
        {
            // The flag is read when the lambda runs. Keying remember on data means a new value
            // with a different flag gets a fresh lambda instead of one still holding the old data.
            if (!data.forceUpdate) {
                onDismiss()
            }
        }
    }

    // Back press and outside taps are switched off for forced updates, and dismissOnClick checks
    // the same flag again. So the dialog itself reaches onDismiss only when forceUpdate is false.
    Dialog(
        onDismissRequest = dismissOnClick,
        properties = DialogProperties(
            dismissOnBackPress = !data.forceUpdate,
            dismissOnClickOutside = !data.forceUpdate
        )
    ) {
        // Modifier order matters here. The 2dp padding applied before the background leaves a
        // margin outside the rounded card, and the later 24dp by 28dp padding insets the content
        // inside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp)
                .background(
                    color = ColorPalette.cardBackground,
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 24.dp, vertical = 28.dp)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppText(
                    text = stringResource(
                        if (data.forceUpdate) R.string.str_update_required_title
                        else R.string.str_update_available_title
                    ),
                    textAlign = TextAlign.Center,
                    style = TextStyles.title.copy(
                        color = Color.White,
                        fontSize = 22.sp
                    )
                )

                Spacer(Modifier.height(8.dp))

                AppText(
                    text = stringResource(
                        if (data.forceUpdate) R.string.str_update_required_message
                        else R.string.str_update_available_message
                    ),
                    textAlign = TextAlign.Center,
                    style = TextStyles.body.copy(
                        color = ColorPalette.textColor.copy(alpha = 0.72f),
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                )

                Spacer(Modifier.height(22.dp))

                // When there are no notes the list is skipped, but the spacers above and below it
                // both remain, so the message and the update button sit 22dp plus 24dp, or 46dp,
                // apart.
                data.releaseNotes
                    .takeIf { it.isNotEmpty() }
                    ?.let { notes ->
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Only the first four notes are shown
                            notes.take(4).forEach { note ->
                                AppText(
                                    text = "\u2022 $note",
                                    style = TextStyles.body.copy(
                                        color = ColorPalette.textColor.copy(alpha = 0.9f),
                                        fontSize = 14.sp,
                                        lineHeight = 21.sp
                                    )
                                )
                            }
                        }
                    }

                Spacer(Modifier.height(24.dp))

                // Only onUpdate is called here; the dialog stays up until the caller removes it
                // from composition.
                AppButton(
                    onClick = onUpdate,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorPalette.accent,
                        contentColor = Color.White
                    )
                ) {
                    AppText(text = stringResource(R.string.str_update_now))
                }

                // Hidden for forced updates, which leaves updating as the only action.
                if (!data.forceUpdate) {
                    Spacer(Modifier.height(12.dp))

                    // Calls onDismiss directly rather than dismissOnClick. Since this button
                    // exists only when forceUpdate is false, both paths act the same. The border
                    // brush is a gradient between two equal colors, so it draws one flat,
                    // translucent white outline.
                    AppButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = ColorPalette.textColor.copy(alpha = 0.85f)
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            brush = Brush.linearGradient(
                                listOf(
                                    Color.White.copy(alpha = 0.35f),
                                    Color.White.copy(alpha = 0.35f)
                                )
                            )
                        )
                    ) {
                        AppText(text = stringResource(R.string.str_update_later))
                    }
                }
            }
        }
    }
}
