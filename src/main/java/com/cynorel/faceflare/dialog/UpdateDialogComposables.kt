package com.cynorel.faceflare.dialog

import androidx.compose.foundation.layout.p5
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.n2_2
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.v0_2

import com.cynorel.faceflare.R

import x2.z_2

/**
 * Both labels use the same font size and weight. Only the cancel label sets a color, so the update
 * label takes the surrounding content color.
 */
object UpdateDialogComposables {
    // Label of the dialog's cancel button
    val cancelButtonContent: @Composable p5.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = n2_2.b.a(),
            fontSize = z_2.m(16),
            fontWeight = v0_2.c.k(),
        )
    }

    // Label of the dialog's update button
    val updateButtonContent: @Composable p5.() -> Unit = {
        Text(
            text = stringResource(R.string.str_update),
            fontSize = z_2.m(16),
            fontWeight = v0_2.c.k(),
        )
    }
}
