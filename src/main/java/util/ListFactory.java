/*
 * Builds a read-only list of the given items, in their order.
 */
package util;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    public static <T> List<T> listOf(T[] items) {
        return CollectionsKt.listOf(items);
    }
}
