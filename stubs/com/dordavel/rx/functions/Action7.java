/*
 * Stand-in for the plug-in's repackaged copy of RxJava's rx.functions (not served under this package).
 */
package com.dordavel.rx.functions;

/**
 * Repackaged functional interface: an action taking 7 arguments.
 */
public interface Action7<T1, T2, T3, T4, T5, T6, T7> {

    void call(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
}
