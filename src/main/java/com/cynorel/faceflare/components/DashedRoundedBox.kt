/*
 * Draws a dashed, rounded-rectangle border around a Box. The composable turns its Dp settings into
 * pixels, remembers a draw lambda for drawBehind, and pads the content by the border width so the
 * stroke stays clear of it. drawDashedBorder then strokes the rectangle inside the draw scope.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 虚线风格矩形框，带内边距和对齐内容
 */
@Composable
fun DashedRoundedBox(
    modifier: Modifier = Modifier,
    radius: Dp = 8.dp,
    borderWidth: Dp = 1.dp,
    dashOn: Dp = 4.dp,
    dashOff: Dp = 2.dp,
    color: Color = Color.White,
    contentAlignment: Alignment = Alignment.Center,
    content: @Composable BoxScope.() -> Unit = {}
) {
    val density = LocalDensity.current
    // Pixels depend on screen density: 1.dp at density 3 gives 3f.
    val strokeWidthPx = with(density) { borderWidth.toPx() }
    val radiusPx = with(density) { radius.toPx() }
    val dashIntervals = floatArrayOf(
        with(density) { dashOn.toPx() },
        with(density) { dashOff.toPx() }
    )

    // The clip comes first, so both the drawn border and the content are cut to the rounded shape.
    val shapeModifier = modifier.clip(RoundedCornerShape(radius))
    // The keys make the lambda rebuild when the stroke, color, radius or dash array changes.
    val drawBorder = remember<DrawScope.() -> Unit>(strokeWidthPx, color, radiusPx, dashIntervals) {
        { drawDashedBorder(strokeWidthPx, color, radiusPx, dashIntervals, this) }
    }
    val borderModifier = shapeModifier.drawBehind(drawBorder)
    // Padding added after drawBehind insets only the content, so the border still spans the full
    // bounds.
    val finalModifier = borderModifier.padding(borderWidth)

    Box(modifier = finalModifier, contentAlignment = contentAlignment) {
        content()
    }
}

private fun drawDashedBorder(
    strokeWidthPx: Float,
    color: Color,
    radiusPx: Float,
    dashIntervals: FloatArray,
    drawScope: DrawScope
) {
    // A stroke is centred on its path, so the rectangle is inset by half the stroke width. With a
    // width of 300 and a 3px stroke, the rectangle starts at 1.5 and is 297 wide, so its outer
    // edge lands on 0 and 300.
    val halfStroke = strokeWidthPx / 2
    val topLeft = Offset(halfStroke, halfStroke)
    val size = Size(
        drawScope.size.width - strokeWidthPx,
        drawScope.size.height - strokeWidthPx
    )
    drawScope.drawRoundRect(
        color = color,
        topLeft = topLeft,
        size = size,
        cornerRadius = CornerRadius(radiusPx),
        style = Stroke(
            width = strokeWidthPx,
            pathEffect = PathEffect.dashPathEffect(dashIntervals, 0f)
        )
    )
}
