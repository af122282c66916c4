/*
 * Stand-in for the plug-in's repackaged copy of Lightweight-Stream-API (com.annimon:stream, not served
 * under this package): only what the plug-in calls.
 */
package com.dordavel.com.annimon.stream;

/**
 * Repackaged stream backport: a mutable reduction of the items of a Stream into a result.
 */
public interface Collector<T, A, R> {

    A supply();

    void accumulate(A container, T item);

    R finish(A container);
}
