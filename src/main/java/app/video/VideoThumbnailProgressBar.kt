/*
 * Draws a horizontal strip of video frame bitmaps with a translucent fill that grows from the left
 * edge to show progress. The simple entry point thins a long frame list by a fixed stride and
 * passes it, at a 50 dp height, to the main composable. The main composable measures the available
 * width and works out how many portrait-shaped frames fit. It picks that many frames spread evenly
 * over the list, then stacks a dark backdrop, the frame row and the progress overlay inside one
 * bordered box sized to exactly those frames.
 */
package app.video

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.theme.ColorPalette
import kotlin.math.min

/**
 * Simple version with default settings for common use cases.
 */
@Composable
fun SimpleVideoThumbnailProgressBar(
    progress: Float,
    thumbnails: List<Bitmap>,
    modifier: Modifier = Modifier,
    maxThumbnails: Int = 6
) {
    // With no frames nothing is composed at all, so the caller gets no progress bar rather than an
    // empty frame.
    if (thumbnails.isEmpty()) return

    // The stride uses integer division, so it can be too small and the filter can keep more than
    // maxThumbnails; take trims the excess. Example: 14 frames and a limit of 6 give a stride of
    // 2, which keeps indices 0, 2, ..., 12 (seven frames), and take leaves 0 through 10.
    val sampledThumbnails = if (thumbnails.size > maxThumbnails) {
        val interval = thumbnails.size / maxThumbnails
        thumbnails.filterIndexed { index, _ -> index % interval == 0 }.take(maxThumbnails)
    } else {
        thumbnails
    }

    // The main composable may thin this list again if fewer frames fit the measured width.
    VideoThumbnailProgressBar(
        progress = progress,
        thumbnails = sampledThumbnails,
        modifier = modifier,
        height = 50
    )
}

/**
 * A progress bar that displays video thumbnails as background and fills based on progress.
 *
 * @param progress Progress value between 0f and 1f
 * @param thumbnails List of video frame thumbnails to display as background
 * @param modifier Modifier for the composable
 * @param height Height of the progress bar in dp
 * @param cornerRadius Corner radius of the progress bar in dp
 * @param animateProgress Whether to animate progress changes
 */
@Composable
fun VideoThumbnailProgressBar(
    progress: Float,
    thumbnails: List<Bitmap>,
    modifier: Modifier = Modifier,
    height: Int = 60,
    cornerRadius: Int = 8,
    animateProgress: Boolean = true
) {
    // This is the same empty-list guard as the simple version, and it returns before the animation
    // state is created.
    if (thumbnails.isEmpty()) return

    // Animate the progress if enabled
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = if (animateProgress) tween(durationMillis = 300) else snap(),
        label = "thumbnailProgressAnimation"
    )

    // fillMaxSize takes all the space the parent allows, and maxWidth from these constraints
    // decides how many frames fit; the strip itself is then centred within that space.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        val containerWidth = maxWidth
        val containerWidthDp = containerWidth.value
        val thumbnailAspectRatio = 9f / 16f // Portrait frame: width is 9/16 of the height
        val thumbnailHeight = height.dp
        // Example: a height of 50 dp gives frames 28.125 dp wide.
        val thumbnailWidth = thumbnailHeight * thumbnailAspectRatio

        // Calculate how many thumbnails we can display
        val maxThumbnails = (containerWidthDp / thumbnailWidth.value).toInt().coerceAtLeast(1)
        // The fit count is the floor of container width over frame width, never below 1, so a
        // narrow container still shows one frame. Example: 300 dp over 28.125 dp is 10.67, so 10
        // frames fit; with 14 frames supplied, 10 are shown.
        val thumbnailCount = min(thumbnails.size, maxThumbnails)

        // Select thumbnails to display (evenly distributed if we have more than can fit)
        val displayThumbnails = if (thumbnails.size <= maxThumbnails) {
            thumbnails
        } else {
            // A fractional stride spreads the picks across the whole list, and each index is
            // truncated and capped at the last index. Example: 14 frames into 10 slots give a
            // stride of 1.4 and indices 0, 1, 2, 4, 5, 7, 8, 9, 11 and 12.
            val interval = thumbnails.size / maxThumbnails.toFloat()
            (0 until maxThumbnails).map { slot ->
                thumbnails[(slot * interval).toInt().coerceAtMost(thumbnails.size - 1)]
            }.take(maxThumbnails)
        }

        // The strip is sized to the frames actually drawn, not to the container, so no empty gap
        // sits at its right end. For 10 frames of 28.125 dp this is 281.25 dp, and the progress
        // fill width is a fraction of it.
        val actualContentWidth = (thumbnailWidth.value * thumbnailCount).dp

        // Children of this box are drawn in order, so the dark backdrop sits under the frames and
        // the progress fill is painted over both; this border outlines the whole strip.
        Box(
            modifier = Modifier
                .width(actualContentWidth)
                .height(height.dp)
                .border(1.dp, Color.White, RoundedCornerShape(cornerRadius.dp))
        ){

            // Background behind the thumbnails
            Box(
                modifier = Modifier
                    .width(actualContentWidth)
                    .height(height.dp)
                    .clip(RoundedCornerShape(cornerRadius.dp))
                    .background(
                        Color.Black.copy(alpha = 0.4f)
                    )
            )

            // Clipping the row to the rounded shape trims the outer corners of the first and last
            // frames to match the border.
            Row(
                modifier = Modifier
                    .width(actualContentWidth)
                    .height(height.dp)
                    .clip(RoundedCornerShape(cornerRadius.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each frame is cropped to fill its portrait cell, so bitmaps of any shape take
                // the same cell size.
                displayThumbnails.forEachIndexed { index, thumbnail ->
                    Image(
                        bitmap = thumbnail.asImageBitmap(),
                        contentDescription = "Video frame $index",
                        modifier = Modifier
                            .width(thumbnailWidth)
                            .height(height.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Progress fill overlay
            Box(
                modifier = Modifier
                    .width(actualContentWidth * animatedProgress)
                    .height(height.dp)
                    .background(
                        ColorPalette.primary.copy(alpha = 0.7f),
                        RoundedCornerShape(cornerRadius.dp)
                    )
                    .border(1.dp, Color.White, RoundedCornerShape(cornerRadius.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Progress percentage text
                if (animatedProgress > 0.1f) {
                    // The label appears only once the animated fill passes 10 percent, and the
                    // percentage is truncated, so 0.456 reads as 45%. Because it uses the animated
                    // value, the number counts up during the 300 ms tween.
                    Text(
                        text = "${(animatedProgress * 100).toInt()}%",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
