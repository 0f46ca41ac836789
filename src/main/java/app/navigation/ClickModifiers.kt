package app.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.cynorel.faceflare.utils.DebounceClickManager

// Click modifiers shared by the screens. The debounced ones go through DebounceClickManager, so a
// second click anywhere inside its window (1.5 s by default) is dropped.

fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}

fun Modifier.debounceClickable(onClick: () -> Unit): Modifier =
    clickable { DebounceClickManager.onDebouncedClick(onClick = onClick) }

fun Modifier.debounceNoRippleClickable(onClick: () -> Unit): Modifier =
    noRippleClickable { DebounceClickManager.onDebouncedClick(onClick = onClick) }
