/*
 * Holds the composable content lambda that draws an empty box.
 */
package com.cynorel.faceflare.template

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object CardContentSingletons {
    /**
     * The box fills all the space the column gives it and draws nothing.
     */
    val cardContent: @Composable ColumnScope.() -> Unit = {
        Box(Modifier.fillMaxSize())
    }
}
