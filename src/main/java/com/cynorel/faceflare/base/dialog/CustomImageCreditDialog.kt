package com.cynorel.faceflare.base.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R

/** Before a make on the user's own photos that costs credits: go on and pay, or subscribe instead. */
class CustomImageCreditDialog(
    private val onConfirm: () -> Unit = {},
    private val onSubscribe: () -> Unit = {}
) : CreditDialog() {

    @Composable
    override fun renderContent() = CreditDialogCard(
        stringResource(R.string.str_custom_photo_credit_title), stringResource(R.string.str_custom_photo_credit_desc),
        stringResource(R.string.confirm) to onConfirm, stringResource(R.string.str_subscribe_now) to onSubscribe
    )
}
