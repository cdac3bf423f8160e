/*
 * Builds a read-only map from KeyValue entries, keeping their order; a later entry with the same
 * key replaces the earlier value.
 */
package maps;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import tuples.KeyValue;

public final class ArrayMaps {
    public static Map of(KeyValue... entries) {
        Pair[] pairs = new Pair[entries.length];
        for (int i = 0; i < entries.length; i++) {
            pairs[i] = new Pair(entries[i].key, entries[i].value);
        }
        return MapsKt.mapOf(pairs);
    }
}
