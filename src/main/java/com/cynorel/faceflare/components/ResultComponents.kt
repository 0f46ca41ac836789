/*
 * Builds a pill-shaped icon-and-label button and a rounded image box. ActionButton passes click,
 * enabled state and colors to NoRippleButton and fills it with ActionButtonContent. ResultImage
 * draws a dark rounded background and loads an image only when it is given a URL.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import app.navigation.NoRippleButton
import ui.theme.ColorPalette.accent as AccentColor

@Composable
fun ActionButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    selected: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // The 28 dp corner radius is half the 56 dp height, so both ends are fully rounded.
    NoRippleButton(
        onClick = onClick,
        modifier = modifier.height(56.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (selected) AccentColor else Color(0xFF2C2C2C),
            contentColor = Color.White
        ),
        shape = RoundedCornerShape(28.dp)
    ) {
        ActionButtonContent(icon, text)
    }
}

/**
 * The RowScope receiver limits callers to row-scoped slots. The inner full-width Row centers the
 * icon and the label together.
 */
@Composable
private fun RowScope.ActionButtonContent(icon: ImageVector, text: String) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
fun ResultImage(
    imageUrl: String?,
    modifier: Modifier = Modifier
) {
    // Clip is applied before background so the dark fill and the image are both cut to 12 dp
    // corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1A1A1A)),
        contentAlignment = Alignment.Center
    ) {
        // A null URL loads nothing, leaving only the empty dark box.
        imageUrl?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = "结果图片",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
