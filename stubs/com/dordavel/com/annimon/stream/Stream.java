/*
 * Stand-in for the plug-in's repackaged copy of Lightweight-Stream-API (com.annimon:stream, not served
 * under this package): only what the plug-in calls.
 */
package com.dordavel.com.annimon.stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Repackaged stream backport: a sequential stream over a list, with only the operations the
 * plug-in calls.
 */
public class Stream<T> {

    private final List<T> items;

    private Stream(List<T> items) {
        this.items = items;
    }

    public static <T> Stream<T> of(Iterable<? extends T> iterable) {
        // Copies now; the library's stream reads the iterable only when consumed.
        List<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return new Stream<>(list);
    }

    public Stream<T> sorted(Comparator<? super T> comparator) {
        List<T> list = new ArrayList<>(items);
        Collections.sort(list, comparator);
        return new Stream<>(list);
    }

    public <R, A> R collect(Collector<? super T, A, R> collector) {
        A container = collector.supply();
        for (T item : items) {
            collector.accumulate(container, item);
        }
        return collector.finish(container);
    }
}
