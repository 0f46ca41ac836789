package app.navigation

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController

// The NavController of the screen's NavHost; null where a screen has none, so back falls through.
val LocalNavController = staticCompositionLocalOf<NavController?> { null }
