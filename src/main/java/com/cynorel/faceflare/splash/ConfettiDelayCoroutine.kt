/*
 * Waits 300 ms, then sets the shared flag that shows the confetti. If the coroutine is cancelled
 * during the wait, the flag is left unchanged.
 */
package com.cynorel.faceflare.splash

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Confetti delay coroutine.
 *
 * Waits 300 ms before showing confetti.
 */
class ConfettiDelayCoroutine(
    private val showConfetti: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(300L)
        showConfetti.value = true
    }
}
