/*
 * Draws an empty placeholder card for adding a photo or a video: a dashed rounded outline over a
 * vertical gradient, with a centered circle holding a plus icon, then a title and a hint below it.
 * The mediaType argument picks both the accent color and the pair of string resources, so the
 * photo and video variants stay consistent with each other. Because the card is a BoxScope
 * extension, it can only be called inside a Box, and the caller's modifier sizes the outer box.
 */
package com.cynorel.faceflare.detail.componets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import com.cynorel.faceflare.R
import com.cynorel.faceflare.components.DashedRoundedBox
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

@Composable
@Suppress("UNUSED_PARAMETER")
fun BoxScope.CustomDefault(
    modifier: Modifier,
    index: Int,
    label: String? = null,
    mediaType: Int,
    selected: Boolean = false
) {
    // mediaType 1 is a photo, anything else a video
    val isPhoto = mediaType == 1
    // The same accent tints both the lower stop of the gradient (alpha 0.12) and the icon circle
    // (alpha 0.2). For example, mediaType 2 gives palette3 for both.
    val accent = if (isPhoto) ColorPalette.primary else ColorPalette.palette3
    Box(
        modifier = modifier.fillMaxWidth()
    ) {
        // This box is declared before the Column, so it is drawn underneath the content. Its
        // background shape uses the same 20dp radius as the dashed outline, so the gradient's
        // corners line up with the border.
        DashedRoundedBox(
            modifier = Modifier
                .fillMaxWidth()
                .padding(1.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            ColorPalette.cardBackground,
                            accent.copy(alpha = 0.12f)
                        )
                    ),
                    shape = RoundedCornerShape(20.dp)
                ),
            radius = 20.dp,
            borderWidth = 1.dp,
            dashOn = 7.dp,
            dashOff = 5.dp,
            color = Color.White.copy(alpha = 0.28f)
        )
        // The Column is centered in the outer Box, and the 28dp horizontal padding keeps the
        // wrapped hint text away from the card's edges.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 64dp circle around a 32dp icon leaves a 16dp ring of accent color on each side.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(accent.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color.White.copy(alpha = 0.88f)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            FLText(
                text = stringResource(
                    if (isPhoto) R.string.str_add_target_photo
                    else R.string.str_add_target_video
                ),
                style = TextStyles.style7.copy(fontSize = 18.sp)
            )
            Spacer(modifier = Modifier.height(7.dp))
            // The hint is centered and set at 13sp in the subtitle color, so it reads as secondary
            // to the 18sp title above it.
            FLText(
                text = stringResource(
                    if (isPhoto) R.string.str_custom_photo_empty_hint
                    else R.string.str_custom_video_empty_hint
                ),
                textAlign = TextAlign.Center,
                style = TextStyles.style2.copy(
                    color = ColorPalette.subtitle,
                    fontSize = 13.sp
                )
            )
        }
    }
}
