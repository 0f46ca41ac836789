/*
 * Holds composable lambdas as stored vals for grid items and a row. Each val only forwards,
 * through run, to a private extension function in the matching scope. Callers can pass the val as
 * content while the body stays an ordinary named composable.
 */
package com.cynorel.faceflare.main.creations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.TextStyles

object CreationsComposables {
    val creationsItemsLambda: @Composable LazyGridItemScope.(Int) -> Unit = { index: Int ->
        run { creationsItemsContent(index) }
    }

    @Composable
    private fun LazyGridItemScope.creationsItemsContent(index: Int) {
        CreationsResultItem()
    }

    val spacerItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        run { spacerItemContent() }
    }

    @Composable
    private fun LazyGridItemScope.spacerItemContent() {
        // The 76 dp square matches the spacer size in NewHomeComposables.
        Spacer(modifier = Modifier.size(76.dp))
    }

    val createButtonLambda: @Composable RowScope.() -> Unit = { run { createButtonContent() } }

    @Composable
    private fun RowScope.createButtonContent() {
        // The label comes from the str_create resource. It uses style2 copied at 12 sp, so the
        // shared style itself is left unchanged.
        FLText(
            text = stringResource(R.string.str_create),
            style = TextStyles.style2.copy(fontSize = 12.sp),
        )
    }
}
