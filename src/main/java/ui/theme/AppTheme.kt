/*
 * Wraps content in MaterialTheme with one fixed dark color scheme built from ColorPalette and with
 * TextStyles.textStyle as the typography. Every screen placed inside AppTheme reads its colors and
 * its bodyLarge style from here.
 */
package ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// The app's one dark look: palette greens on near-black, with TextStyles.textStyle as typography.
private val AppColorScheme = darkColorScheme(
    primary = ColorPalette.primary,
    onPrimary = ColorPalette.textColor,
    secondary = ColorPalette.accent,
    background = ColorPalette.background(),
    onBackground = ColorPalette.textColor,
    surface = ColorPalette.surface(),
    onSurface = ColorPalette.textColor,
    onSurfaceVariant = ColorPalette.textSecondary,
    error = ColorPalette.palette29,
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // AppColorScheme is a top-level val, so each call passes the same scheme object, and content
    // reads it through MaterialTheme.colorScheme.
    MaterialTheme(colorScheme = AppColorScheme, typography = TextStyles.textStyle, content = content)
}
