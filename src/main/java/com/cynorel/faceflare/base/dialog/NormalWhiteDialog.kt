/*
 * Shows a confirm-style dialog whose title, message and two buttons are each optional, rendered
 * with Jetpack Compose inside BaseComposeDialog. Construction fixes every label and the confirm
 * callback, and onDialogViewCreated installs NormalWhitePage as the content. A null argument
 * removes that element from the layout. The cancel button only dismisses, while the confirm button
 * dismisses and then runs onConfirm.
 */
package com.cynorel.faceflare.base.dialog

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.navigation.NoRippleButton
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.base.BaseComposeDialog
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * Every property is read-only, so the text and callback shown are those passed at construction.
 */
class NormalWhiteDialog(
    val title: String?=null,
    val message: String?=null,
    val cancelText: String?= App.app.getString(R.string.cancel),
    val confirmText: String?=App.app.getString(R.string.ok),
    val onConfirm: (()->Unit)?=null,
) : BaseComposeDialog() {

    @Composable
    fun NormalWhitePage() {

        // The rounded card background is drawn on the outer Box, so the Column's padding stays
        // inside the card.
        Box(modifier = Modifier.fillMaxWidth().background(color = ColorPalette.cardBackground, shape = RoundedCornerShape(16.dp))){
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                // With a null title, neither the text nor its 12dp spacer is emitted, so the
                // message moves up to the top padding.
                title?.also {
                    FLText(
                        text = it,
                        style = TextStyles.style7
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                message?.also {
                    FLText(
                        text = it,
                        style = TextStyles.style5
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both buttons use weight(1f), so they split the row width left after the 16dp
                    // spacer. If cancelText is null, the confirm button takes all of that
                    // remaining width.
                    cancelText?.also {
                        NoRippleButton(
                            onClick = { dismissAllowingStateLoss() },
                            modifier = Modifier.weight(1f).height(50.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.textColor)
                        ) {
                            FLText(
                                text = cancelText,
                                style = TextStyles.style5.copy(color = ColorPalette.textSecondary)
                            )
                        }
                    }

                    // This spacer is emitted even when one or both buttons are null, leaving a
                    // 16dp gap at one edge of the row.
                    Spacer(modifier = Modifier.size(16.dp))

                    confirmText?.also {
                        // dismissAllowingStateLoss runs first, so onConfirm is called after the
                        // dismissal has been requested.
                        NoRippleButton(
                            onClick = {
                                dismissAllowingStateLoss()
                                onConfirm?.invoke()
                            },
                            modifier = Modifier.weight(1f).height(50.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.primary)
                        ) {
                            FLText(
                                text = confirmText,
                                style = TextStyles.style5
                            )
                        }
                    }
                }

            }
        }



    }

    /**
     * The content is set only once, after the dialog view exists.
     */
    override fun onDialogViewCreated(savedInstanceState: Bundle?) {
        setComposeContent {
            NormalWhitePage()
        }
    }

}
