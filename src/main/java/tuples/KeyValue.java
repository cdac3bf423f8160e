/*
 * One entry of a table built by ArrayMaps.of: a key and the value stored under it.
 */
package tuples;

public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
