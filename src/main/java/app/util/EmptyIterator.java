/*
 * Any loop guarded by hasNext runs zero times over this iterator, because hasNext always answers
 * false.
 */
package app.util;

import java.util.Iterator;

/** An iterator without elements; next() yields null instead of throwing. */
public final class EmptyIterator implements Iterator {

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Object next() {
        return null;
    }
}
