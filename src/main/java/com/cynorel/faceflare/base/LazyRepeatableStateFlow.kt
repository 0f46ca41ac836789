/*
 * Holds a current value and pushes it through a shared flow with no replay. A new collector gets
 * the current value on start only after update or emitCurrent has run, while emitCurrentOnce
 * pushes but turns that replay off.
 */
package com.cynorel.faceflare.base

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart

class LazyRepeatableStateFlow<T>(initial: T) {
    private val state = MutableStateFlow(initial)
    private var dirty = false
    /**
     * A buffer of one lets tryEmit pass a value on without suspending.
     */
    private val events = MutableSharedFlow<T>(extraBufferCapacity = 1)
    val flow: Flow<T> = events.onStart {
        if (dirty) emit(state.value)
    }

    fun update(value: T) {
        state.value = value
        dirty = true
        events.tryEmit(value)
    }

    fun value() = state.value

    fun emitCurrent() {
        dirty = true
        events.tryEmit(state.value)
    }

    fun emitCurrentOnce() {
        dirty = true
        events.tryEmit(state.value)
        dirty = false
    }
}
