/*
 * Two composables draw a horizontal progress bar: a rounded track with a filled part whose width
 * follows a fraction clamped to 0..1, animated over 500 ms or set at once when animation is off.
 * ProgressBar can add a percent label under the bar that slides along with the filled edge.
 * DownloadProgressBar instead centers a downloading string and the percent inside the bar. Each
 * call keeps only its own animation state.
 */
package app.progress

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.theme.ColorPalette

@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun ProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 10.dp,
    trackColor: Color = Color.Black,
    progressColor: Color = ColorPalette.accent,
    cornerRadius: Dp = 8.dp,
    showPercent: Boolean = false,
    animated: Boolean = true,
) {
    // Clamping before animating means inputs such as 1.3 or -0.2 settle at 1 or 0, so neither the
    // fill nor the percent text leaves the 0..100 range.
    val clamped = progress.coerceIn(0f, 1f)
    // The animated value carries over between recompositions and moves toward each new target,
    // while snap() jumps straight to it.
    val animProgress by animateFloatAsState(
        clamped,
        animationSpec = if (animated) tween(500) else snap(),
        label = "progressAnimation"
    )

    BoxWithConstraints(modifier) {
        // Pixel width taken from the incoming constraints, used only to place the percent label.
        val widthPx = constraints.maxWidth.toFloat()
        // For example, a 300 px bar at 0.5 gives a fill edge at 150 px.
        val progressWidth = (widthPx * animProgress).coerceIn(0f, widthPx)

        Column(modifier = Modifier) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height)
                    .clip(RoundedCornerShape(cornerRadius))
                    .background(trackColor)
                    .border(
                        .5.dp,
                        Color.White,
                        RoundedCornerShape(cornerRadius)
                    )
            ) {
                // The fill takes animProgress of the track width from its start edge, and the
                // parent's clip rounds its corners.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(animProgress)
                        .background(progressColor)
                )

            }

            // The label's percent is truncated by toInt, so 0.999 shows 99%.
            if (showPercent) {
                Spacer(modifier = Modifier.height(4.dp))
                Box(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "${(animProgress * 100).toInt()}%",
                        color = Color.White,
                        fontSize = 12.sp,
                        // follow the progress edge, leaving 40px at the end for the label
                        modifier = Modifier.offset {
                            // With a 300 px bar, 0.5 puts the label at x = 150, while 0.9 would
                            // give 270 and is capped at 260.
                            IntOffset(
                                progressWidth.toInt().coerceAtMost(widthPx.toInt() - 40),
                                0
                            )
                        }
                    )
                }
            }
        }
    }
}

@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun DownloadProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 10.dp,
    trackColor: Color = Color.Black,
    progressColor: Color = ColorPalette.accent,
    cornerRadius: Dp = 8.dp,
    animated: Boolean = true,
) {
    // Same clamp and animation as ProgressBar, so both bars move the same way for the same input.
    val clamped = progress.coerceIn(0f, 1f)
    val animProgress by animateFloatAsState(
        clamped,
        animationSpec = if (animated) tween(500) else snap(),
        label = "progressAnimation"
    )

    BoxWithConstraints(modifier) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(RoundedCornerShape(cornerRadius))
                .background(trackColor)
        ) {
            // The fill is placed before the text, so the text is drawn on top of it.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(animProgress)
                    .background(progressColor)
            )

            // The text is centered inside the track rather than below it, so it stays put while
            // the fill grows.
            Text(
                text = "${stringResource(id = R.string.str_downloading)} ${(animProgress * 100).toInt()}%",
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
