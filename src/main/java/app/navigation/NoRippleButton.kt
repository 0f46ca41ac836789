/*
 * Calls Material3 Button with every parameter passed through unchanged and the ripple turned off
 * around it. The defaults come from ButtonDefaults, so it can stand in for a plain Button call.
 */
package app.navigation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

// A Material3 Button that shows no ripple when pressed.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoRippleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // A null ripple configuration reaches everything inside this block, including whatever the
    // content lambda composes. Ripples outside the block are not affected.
    CompositionLocalProvider(LocalRippleConfiguration provides null) {
        // Click handling, enabled state, shape and colours stay Button's own. Only the press
        // indication changes.
        Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            shape = shape,
            colors = colors,
            border = border,
            contentPadding = contentPadding,
            content = content
        )
    }
}
