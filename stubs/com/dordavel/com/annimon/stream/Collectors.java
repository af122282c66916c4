/*
 * Stand-in for the plug-in's repackaged copy of Lightweight-Stream-API (com.annimon:stream, not served
 * under this package): only what the plug-in calls.
 */
package com.dordavel.com.annimon.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Repackaged stream backport: the collectors the plug-in calls.
 */
public final class Collectors {

    private Collectors() {
    }

    public static <T> Collector<T, ?, List<T>> toList() {
        return new Collector<T, List<T>, List<T>>() {
            @Override
            public List<T> supply() {
                return new ArrayList<>();
            }

            @Override
            public void accumulate(List<T> container, T item) {
                container.add(item);
            }

            @Override
            public List<T> finish(List<T> container) {
                return container;
            }
        };
    }
}
