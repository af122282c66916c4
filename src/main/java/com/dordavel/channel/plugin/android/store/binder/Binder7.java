/*
 * Holds seven states and turns an Action7 into a StoreBinder that observes all of them. The action
 * runs once when bound and again after a change to any state. Each run reads every state's current
 * value, not only the one that changed.
 */
package com.dordavel.channel.plugin.android.store.binder;

import com.dordavel.channel.plugin.android.bind.StoreBinder;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.rx.functions.Action7;

/**
 * Binds an action to the current values of seven states.
 */
public class Binder7<T1, T2, T3, T4, T5, T6, T7> {

    private final State<T1> s1;
    private final State<T2> s2;
    private final State<T3> s3;
    private final State<T4> s4;
    private final State<T5> s5;
    private final State<T6> s6;
    private final State<T7> s7;

    public Binder7(State<T1> s1, State<T2> s2, State<T3> s3, State<T4> s4, State<T5> s5,
                   State<T6> s6, State<T7> s7) {
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
        this.s5 = s5;
        this.s6 = s6;
        this.s7 = s7;
    }

    public StoreBinder bind(Action7<T1, T2, T3, T4, T5, T6, T7> action) {
        // The states go to StoreBinder in the same order as the action's arguments, s1 through s7.
        return new StoreBinder(() -> action.call(s1.get(), s2.get(), s3.get(), s4.get(), s5.get(),
                s6.get(), s7.get()), s1, s2, s3, s4, s5, s6, s7);
    }
}
