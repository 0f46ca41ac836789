/*
 * Builds the home screen's grid of five feature entry cards: a row of two large cards above a row
 * of three compact cards. HomeFeatureSection gives each card an icon pair, a title, a tint color
 * and a click callback. Each card draws a gradient background and sends taps through
 * debounceNoRippleClickable. Both card kinds use FeatureFlowIcon to show a source icon, an arrow
 * and a result icon. Compact cards marked selected also get NewFeatureBadge in their top end
 * corner.
 */
package com.cynorel.faceflare.main.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.debounceNoRippleClickable
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.R

/**
 * Every callback defaults to a no-op, so a caller can wire only the cards it needs and the rest do
 * nothing when tapped.
 */
@Composable
fun HomeFeatureSection(
    modifier: Modifier = Modifier,
    onSinglePhotoClick: () -> Unit = {},
    onSingleVideoClick: () -> Unit = {},
    onMultiFaceClick: () -> Unit = {},
    onBatchPhotoClick: () -> Unit = {},
    onDualVideoClick: () -> Unit = {},
) {
    // The caller's modifier comes first, so its constraints apply before the full width and the
    // 16dp horizontal and 14dp vertical padding. The two rows sit 12dp apart.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {

        // Both cards use weight(1f), so they split the row evenly after the 12dp gap. For example,
        // a 328dp row gives each card (328 - 12) / 2 = 158dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PrimaryFeatureCard(
                iconRes = R.drawable.single_face,
                overlayRes = R.drawable.single_photo,
                title = stringResource(R.string.str_feature_photo),
                color = ColorPalette.featurePhoto,
                modifier = Modifier.weight(1f),
                onClick = onSinglePhotoClick,
            )
            PrimaryFeatureCard(
                iconRes = R.drawable.single_face,
                overlayRes = R.drawable.single_video,
                title = stringResource(R.string.str_feature_video),
                color = ColorPalette.featureVideo,
                modifier = Modifier.weight(1f),
                onClick = onSingleVideoClick,
            )
        }
        // Three equal weights with two 10dp gaps give each compact card (width - 20) / 3. In a
        // 328dp row that is about 102.7dp each, so compact titles get less room than primary ones.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            CompactFeatureCard(
                iconRes = R.drawable.multi_face,
                overlayRes = R.drawable.single_photo,
                title = stringResource(R.string.str_feature_multiple),
                color = ColorPalette.featureMultiple,
                modifier = Modifier.weight(1f),
                onClick = onMultiFaceClick,
            )
            // With selected = true, this card shows the new badge.
            CompactFeatureCard(
                iconRes = R.drawable.single_face,
                overlayRes = R.drawable.multi_photo,
                title = stringResource(R.string.str_feature_batch_photo),
                color = ColorPalette.featureBatchPhoto,
                selected = true,
                modifier = Modifier.weight(1f),
                onClick = onBatchPhotoClick,
            )
            // This card also shows the badge, and it reuses the multiple-face color instead of
            // having its own.
            CompactFeatureCard(
                iconRes = R.drawable.multi_face,
                overlayRes = R.drawable.single_video,
                title = stringResource(R.string.str_feature_dual_video),
                color = ColorPalette.featureMultiple,
                selected = true,
                modifier = Modifier.weight(1f),
                onClick = onDualVideoClick,
            )
        }
    }
}

@Composable
private fun PrimaryFeatureCard(
    iconRes: Int,
    overlayRes: Int,
    title: String,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Height and background come before the click modifier, so the whole 104dp rounded area
    // responds to taps. The linear gradient runs from the shared card background to the card's own
    // color.
    Box(
        modifier =
        modifier.height(104.dp).background(
            brush = Brush.linearGradient(listOf(ColorPalette.cardBackground, color)),
            shape = RoundedCornerShape(18.dp),
        ).debounceNoRippleClickable(onClick),
        contentAlignment = Alignment.Center,
    ) {

        // This circle is declared before the column, so it is drawn beneath the icons and title.
        // It is a 92dp radial blend from the card color at its center to white at its edge.
        Box(
            modifier = Modifier.align(Alignment.TopEnd).size(92.dp).background(
                brush = Brush.radialGradient(listOf(color, Color.White)),
                shape = CircleShape,
            ),
        )
        // spacedBy with CenterVertically keeps a 12dp gap between the icon row and the title and
        // centers them as one group in the padded box.
        Column(
            modifier = Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FeatureFlowIcon(
                iconRes = iconRes,
                overlayRes = overlayRes,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )

            // A primary title is limited to one line, while compact cards allow two because they
            // are narrower.
            FLText(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = TextStyles.style2.copy(fontSize = 11.sp, fontWeight = FontWeight.Medium),
            )
        }
    }
}

/**
 * selected is optional, so compact cards show no badge unless a caller asks for one.
 */
@Composable
private fun CompactFeatureCard(
    iconRes: Int,
    overlayRes: Int,
    title: String,
    color: Color,
    selected: Boolean = false,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The 16dp corner radius matches the badge's top end clip, so the badge follows the card's
    // rounded corner.
    Box(
        modifier =
        modifier.height(104.dp).background(
            brush = Brush.horizontalGradient(listOf(ColorPalette.cardBackground, color)),
            shape = RoundedCornerShape(16.dp),
        ).debounceNoRippleClickable(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FeatureFlowIcon(
                iconRes = iconRes,
                overlayRes = overlayRes,
            )

            FLText(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = TextStyles.style2.copy(fontSize = 11.sp, fontWeight = FontWeight.Medium),
            )
        }
        // Selected cards carry the "new" badge in the top end corner
        if (selected) {
            // The badge is declared after the column, so it is drawn on top of the card content.
            NewFeatureBadge(
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
    }
}

@Composable
private fun FeatureFlowIcon(
    iconRes: Int,
    overlayRes: Int,
    modifier: Modifier = Modifier,
) {
    // The row needs 23 + 8 + 18 + 8 + 23 = 80dp for its content, centered horizontally inside a
    // 38dp tall strip with 4dp side padding.
    Row(
        modifier = modifier.fillMaxWidth().height(38.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        // Color.Unspecified applies no tint, so each drawable keeps its own colors.
        FLIcon(
            modifier = Modifier.size(23.dp),
            resId = iconRes,
            tint = Color.Unspecified,
        )
        FLIcon(
            modifier = Modifier.size(18.dp),
            resId = R.drawable.arrow,
            tint = Color.Unspecified,
        )
        FLIcon(
            modifier = Modifier.size(23.dp),
            resId = overlayRes,
            tint = Color.Unspecified,
        )
    }
}

@Composable
private fun NewFeatureBadge(
    modifier: Modifier = Modifier,
) {
    // The badge is clipped only at its top end with a 16dp radius, so it fits the compact card's
    // corner. A null content description leaves this decorative image out of accessibility
    // reading.
    FLImage(
        modifier = modifier.size(40.dp).clip(RoundedCornerShape(topEnd = 16.dp)),
        model = R.drawable.badge_new,
        contentDescription = null,
    )
}
