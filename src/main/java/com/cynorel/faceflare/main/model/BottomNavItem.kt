/*
 * Describes one bottom navigation entry: its title, its route, and an optional vector icon or
 * selected and unselected icon resources.
 */
package com.cynorel.faceflare.main.model

import androidx.annotation.Keep
import androidx.compose.ui.graphics.vector.ImageVector

@Keep
data class BottomNavItem(
    val title: String,
    val icon: ImageVector? = null,
    val selectedIconRes: Int? = null,
    val unselectedIconRes: Int? = null,
    val route: String,
)
