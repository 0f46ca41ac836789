/*
 * Defines the labels for the update dialog's cancel and update buttons as composable lambdas with
 * a RowScope receiver. That receiver is the shape Material3 button content takes, so each lambda
 * can be handed straight to a button.
 */
package com.cynorel.faceflare.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.cynorel.faceflare.R

import androidx.compose.ui.unit.sp

/**
 * Both labels use 16 sp at medium weight, but only the cancel label sets black, while the update
 * label keeps the surrounding content color.
 */
object UpdateDialogComposables {
    // Label of the dialog's cancel button
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    // Label of the dialog's update button
    val updateButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.str_update),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
