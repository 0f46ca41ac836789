/*
 * Holds one current value and exposes it as a flow that merges a state flow with an event stream.
 * setValue writes the state and also offers the value to the event stream, and emitCurrent offers
 * the stored value again, so collectors can receive a repeat that the state flow alone would drop
 * as unchanged.
 */
package com.cynorel.faceflare.base;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a current value; its flow merges the state with re-emitted values.
 */
@StabilityInferred(parameters = 0)
public final class LiveState<T> {
    public static final int STABLE = 8;
    @NotNull
    public final MutableStateFlow<T> state;
    @NotNull
    public final MutableSharedFlow<T> events;
    @NotNull
    public final Flow<T> flow;
    
    public LiveState(T initial) {
        state = StateFlowKt.MutableStateFlow(initial);
        // No replay and one buffer slot; tryEmit returns false instead of suspending when that
        // slot is full, and that result is not checked.
        events = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.SUSPEND);
        flow = FlowKt.merge(state, events);
    }
    
    public final T getValue() {
        return state.getValue();
    }
    
    public final void setValue(T value) {
        this.state.setValue(value);
        events.tryEmit(value);
    }
    
    @NotNull
    public final Flow<T> getFlow() {
        return flow;
    }
    
    /**
     * Force re-emit current value to all subscribers.
     */
    public final void emitCurrent() {
        events.tryEmit(this.state.getValue());
    }
}
