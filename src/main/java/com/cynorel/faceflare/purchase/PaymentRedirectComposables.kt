/*
 * Holds two RowScope content lambdas that each show one localized label: a payment-redirect
 * continue text in style5 and a contact-us text. Each lambda forwards to a private composable, so
 * the caller only ever sees the lambda values.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object PaymentRedirectComposables {
    val paymentRedirectContinueComposable: @Composable RowScope.() -> Unit = {
        PaymentRedirectContinueContent()
    }

    val contactUsComposable: @Composable RowScope.() -> Unit = {
        ContactUsContent()
    }

    @Composable
    private fun ContactUsContent() {
        // copy keeps the rest of style2 and only overrides the colour, setting it to white at 90%
        // opacity.
        FLText(
            text = stringResource(R.string.contact_us),
            style = TextStyles.style2.copy(
                color = Color.White.copy(alpha = 0.9f)
            )
        )
    }

    @Composable
    private fun PaymentRedirectContinueContent() {
        FLText(
            text = stringResource(R.string.str_payment_redirect_continue),
            style = TextStyles.style5
        )
    }
}
