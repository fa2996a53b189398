package com.Sd.Card.Eraser.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps storage labels to paths in insertion order, so the first entry, the internal storage,
 * comes first in the spinners.
 */
public class StoragePathMap<K, V> extends LinkedHashMap<K, V> {

    public List<K> keyList() {
        return new ArrayList<>(keySet());
    }
}
