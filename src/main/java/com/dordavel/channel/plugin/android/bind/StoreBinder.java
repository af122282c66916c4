package com.dordavel.channel.plugin.android.bind;

import com.dordavel.channel.plugin.android.store.state.State;

/**
 * Runs an action now and again whenever one of its states changes, until unbound.
 */
public class StoreBinder extends Binder {

    private final Runnable action;
    private final State<?>[] states;

    public StoreBinder(Runnable action, State<?>... states) {
        this.action = action;
        this.states = states;
        for (State<?> state : states) {
            // The same runnable is both registered and removed, so unbind finds each observer.
            state.observe(action);
        }
        // Runs once after observing starts, so the current values show before any change.
        action.run();
    }

    public void rerun() {
        action.run();
    }

    @Override
    public void unbind() {
        for (State<?> state : states) {
            state.removeObserver(action);
        }
    }
}
