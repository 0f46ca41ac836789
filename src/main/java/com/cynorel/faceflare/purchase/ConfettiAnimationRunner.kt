/*
 * Animates a confetti progress value to 1 over 3000 ms with fast-out-slow-in easing, and suspends
 * the caller until the animation ends.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun ConfettiAnimationRunner(animProgress: Animatable<Float, AnimationVector1D>) {
    animProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(3000, easing = FastOutSlowInEasing)
    )
}
