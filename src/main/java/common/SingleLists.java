/*
 * Builds a read-only list that holds one item.
 */
package common;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SingleLists {
    public static <T> List<T> of(T item) {
        return CollectionsKt.listOf(item);
    }
}
