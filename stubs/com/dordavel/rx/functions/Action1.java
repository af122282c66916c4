/*
 * Stand-in for the plug-in's repackaged copy of RxJava's rx.functions (not served under this package).
 */
package com.dordavel.rx.functions;

/**
 * Repackaged functional interface: an action taking 1 argument.
 */
public interface Action1<T> {

    void call(T t);
}
