/*
 * Gates a feature behind a one-time consent notice shown as a Compose dialog. The companion show
 * method checks two things in order: whether the model is ready, and whether the stored
 * "FunctionUsageNotificationShow" flag is still true. Only when the model is ready and the flag is
 * true does it build the dialog, hand it the callback and display it. Tapping allow stores false,
 * closes the dialog and runs the callback. Tapping reject only closes it, so the notice appears
 * again on the next call.
 */
package com.cynorel.faceflare.base.dialog

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.navigation.debounceNoRippleClickable
import com.blankj.utilcode.util.SPUtils
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.base.BaseComposeDialog
import com.cynorel.faceflare.dialog.ModelDownloadProgressDialog
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

class FunctionUsageNotificationDialog : BaseComposeDialog() {
    /**
     * Set by show before the dialog is displayed; if it is null, allow still stores the flag and
     * closes the dialog but runs nothing.
     */
    private var allowCallBack: (() -> Unit)? = null

    companion object {
        fun show(fragmentActivity: FragmentActivity, allowCallBack: () -> Unit) {
            // When the model is not ready, the download progress dialog is shown instead and the
            // callback is dropped, so the caller must call show again once the download is done.
            if (!App.app.modelReadyState().value) {
                ModelDownloadProgressDialog().showDialog(fragmentActivity)
                return
            }
            // Once the user has allowed, the notice is skipped from then on
            if (!SPUtils.getInstance().getBoolean("FunctionUsageNotificationShow", true)) {
                allowCallBack.invoke()
                return
            }
            // The callback is assigned inside apply, before showSafely, so it is already in place
            // by the time either button can be tapped.
            FunctionUsageNotificationDialog().apply {
                this.allowCallBack = allowCallBack
            }.showSafely(fragmentActivity)
        }

    }

    /**
     * Compose content is attached after the base setup has run and draws the card built by
     * renderContent.
     */
    override fun onDialogViewCreated(savedInstanceState: Bundle?) {
        super.onDialogViewCreated(savedInstanceState)
        setComposeContent {
            renderContent()
        }
    }

    @Composable
    fun renderContent() {
        // The card is a rounded sheet holding the notice text, a thin divider and a row of two
        // equal buttons, reject on the left and allow on the right.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorPalette.sheetBackground, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                FLText(
                    modifier = Modifier.padding(16.dp),
                    text = stringResource(R.string.str_function_usage_notification),
                    style = TextStyles.style5.copy(
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                )
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.5f.dp,
                    color = Color.White.copy(0.1f),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both button boxes use weight 1f, so they split whatever width is left after
                    // the divider into two equal halves.
                    Box(
                        modifier = Modifier
                            .height(48.dp)
                            .weight(1f)
                            .debounceNoRippleClickable {
                                // Reject leaves the stored flag unchanged and never invokes
                                // allowCallBack.
                                this@FunctionUsageNotificationDialog.dismiss()
                            }, contentAlignment = Alignment.Center
                    ) {
                        FLText(
                            text = stringResource(R.string.str_reject),
                            style = TextStyles.style5.copy(
                                color = ColorPalette.palette17,
                                fontSize = 12.sp,
                            )
                        )
                    }
                    VerticalDivider(
                        modifier = Modifier.height(48.dp),
                        thickness = 0.5f.dp,
                        color = Color.White.copy(0.1f),
                    )
                    Box(
                        modifier = Modifier
                            .height(48.dp)
                            .weight(1f)
                            .debounceNoRippleClickable {
                                // The flag is written before the callback runs, so any call to
                                // show made from inside the callback already skips the notice.
                                SPUtils.getInstance().put(
                                    "FunctionUsageNotificationShow", false
                                )
                                // The dialog is closed before the callback runs, so whatever the
                                // callback opens next does not sit under this dialog.
                                dismiss()
                                allowCallBack?.invoke()

                            }, contentAlignment = Alignment.Center
                    ) {
                        FLText(
                            text = stringResource(R.string.str_allow),
                            style = TextStyles.style5.copy(
                                color = ColorPalette.accent,
                                fontSize = 12.sp,
                            )
                        )
                    }

                }
            }
        }
    }
}
