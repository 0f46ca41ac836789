/*
 * Animates a success icon by scaling and then rotating. Each animateTo suspends until it finishes,
 * so the 800 ms spin starts after 300 + 200 = 500 ms and ends at 1300 ms.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun SuccessIconAnimationRunner(
    scale: Animatable<Float, AnimationVector1D>,
    rotation: Animatable<Float, AnimationVector1D>
) {
    // Overshoot, settle back, then spin once
    scale.animateTo(1.2f, tween(300, easing = FastOutSlowInEasing))
    scale.animateTo(1f, tween(200))
    rotation.animateTo(360f, tween(800))
}
