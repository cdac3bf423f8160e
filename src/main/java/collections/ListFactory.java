/*
 * Builds a read-only list of the given items, in their order.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    public static <T> List<T> of(T[] items) {
        return CollectionsKt.listOf(items);
    }
}
