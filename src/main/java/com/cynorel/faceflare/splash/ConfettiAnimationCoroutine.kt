/*
 * Runs the confetti progress animation from its current value up to 1f at a constant rate over
 * three seconds, suspending the calling coroutine until the animation ends.
 */
package com.cynorel.faceflare.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Confetti animation coroutine.
 *
 * Animates confetti progress to 1f over 3000 ms.
 */
class ConfettiAnimationCoroutine(
    private val animProgress: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Starting from 0f, linear easing gives 0.5f at 1500 ms.
        animProgress.animateTo(
            targetValue = 1f,
            animationSpec =
                tween(
                    durationMillis = 3000,
                    easing = LinearEasing,
                ),
        )
    }
}
