// Stand-in for the WTC base module's key/value pair (kd.wtc.wtbs.common.util): the platform's pair read as key and value.
package kd.wtc.wtbs.common.util;

public class Tuple<K, V> extends kd.bos.dataentity.Tuple<K, V> {
    private static final long serialVersionUID = 1L;

    public Tuple(K key, V value) {
        super(key, value);
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    public K getKey() {
        return item1;
    }

    public V getValue() {
        return item2;
    }
}
