package android.support.v4.g;

import java.util.HashMap;

/**
 * Stand-in for the support library's array map, under the name the code calls: a map with a
 * capacity constructor.
 */
public class a_2<K, V> extends HashMap<K, V> {

    public a_2(int capacity) {
        super(capacity);
    }
}
