package com.dordavel.channel.plugin.android.store.state;

import java.util.ArrayList;
import java.util.List;

/**
 * An observable value of a store; each set tells every observer, on the main thread.
 */
public class State<T> {

    private final List<Runnable> observers = new ArrayList<>();
    private T value;

    public State(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        // Iterates a copy, so an observer may add or remove observers while it runs without
        // breaking the loop.
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    public void observe(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }
}
