/*
 * Holds three RowScope content slots, each a stored lambda that calls one private composable: two
 * single text lines for rating messages, and a row pairing a 24dp black star icon with a rate
 * label. Text is read through the current Context's getString during composition. All three use
 * style5 at 16sp. The five-star and rate texts override color to black, while the one-to-four text
 * keeps the style's own color.
 */
package com.cynorel.faceflare.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLIcon
import ui.components.FLText
import ui.theme.TextStyles
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star

object RatingDialogsComposables {

    /**
     * Built once with the object, so callers share one lambda instance per slot instead of a new
     * one on each use.
     */
    val ratingFiveStarsLambda: @Composable RowScope.() -> Unit = { RatingFiveStars() }
    val ratingOneToFourStarsLambda: @Composable RowScope.() -> Unit = { RatingOneToFourStars() }
    val rateButtonLambda: @Composable RowScope.() -> Unit = { ThankYouRateButton() }

    @Composable
    private fun RowScope.RatingOneToFourStars() {
        FLText(
            modifier = Modifier.padding(vertical = 4.dp),
            text = LocalContext.current.getString(R.string.rating_dialog_one_to_four_stars),
            style = TextStyles.style5.copy(fontSize = 16.sp)
        )
    }

    @Composable
    private fun RowScope.ThankYouRateButton() {
        // Spaces icon and label 8dp apart and centers both vertically, so the 24dp icon lines up
        // with the 16sp text.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            FLIcon(modifier = Modifier.size(24.dp), imageVector = Icons.Filled.Star, tint = Color.Black)
            FLText(
                text = LocalContext.current.getString(R.string.thank_you_dialog_rate_button),
                style = TextStyles.style5.copy(color = Color.Black, fontSize = 16.sp)
            )
        }
    }

    @Composable
    private fun RowScope.RatingFiveStars() {
        FLText(
            modifier = Modifier.padding(vertical = 4.dp),
            text = LocalContext.current.getString(R.string.rating_dialog_five_stars),
            style = TextStyles.style5.copy(color = Color.Black, fontSize = 16.sp)
        )
    }
}
