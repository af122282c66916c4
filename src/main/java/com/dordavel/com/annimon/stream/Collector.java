package com.dordavel.com.annimon.stream;

/**
 * Repackaged stream backport: a mutable reduction of the items of a Stream into a result.
 */
public interface Collector<T, A, R> {

    A supply();

    void accumulate(A container, T item);

    R finish(A container);
}
