// Stand-in for Create's SimpleRegistry: values attached to keys, such as display sources to block entity types.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public void add(K key, V value) {
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }
}
