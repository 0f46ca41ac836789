/*
 * Runs a click action at most once per debounce window. One AtomicBoolean is shared by every
 * caller in the app, so any debounced click blocks all others until its delay ends.
 */
package com.cynorel.faceflare.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DebounceClickManager {

    fun onDebouncedClick(
        debounceDelay: Long = defaultDebounceDelay,
        onClick: () -> Unit
    ) {
        // getAndSet makes the check and the lock one atomic step, so only one of several
        // near-simultaneous clicks gets through.
        if (canClick.getAndSet(false)) {
            onClick.invoke()
            MainScope().launch {
                delay(debounceDelay)
                canClick.set(true)
            }
        }
    }

    // 默认 debounceDelay=1500毫秒
    var defaultDebounceDelay: Long = 1500
    val canClick = AtomicBoolean(true)
}
