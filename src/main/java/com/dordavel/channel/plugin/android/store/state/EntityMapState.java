package com.dordavel.channel.plugin.android.store.state;

import java.util.HashMap;
import java.util.Map;

/**
 * An observable map of entities by key, empty until filled.
 */
public class EntityMapState<K, V> extends State<Map<K, V>> {

    /**
     * Each instance starts with its own empty HashMap, never shared with another.
     */
    public EntityMapState() {
        super(new HashMap<>());
    }
}
