/*
 * Supplies the disagree and agree button labels for the legal disclaimer as RowScope lambdas drawn
 * with FLText, both built on TextStyles.buttonText.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.cynorel.faceflare.R

import ui.theme.TextStyles

import ui.components.FLText

/**
 * 法律免责声明的 Composable 提供者
 */
object LegalDisclaimerComposables {

    /**
     * Uses the shared button text style unchanged.
     */
    val disagreeButtonLambda: @Composable RowScope.() -> Unit = {
        FLText(
            text = stringResource(R.string.legal_disclaimer_disagree),
            style = TextStyles.buttonText
        )
    }

    /**
     * Copies the button style and replaces only its color with white.
     */
    val agreeButtonLambda: @Composable RowScope.() -> Unit = {
        FLText(
            text = stringResource(R.string.legal_disclaimer_agree),
            style = TextStyles.buttonText.copy(color = Color.White)
        )
    }

}
