/*
 * Sorts by use count through the wrapped comparator. Only when the counts tie does it fall back to
 * the entry's first value in ascending order, so tied entries still get a fixed order.
 */
package app.japanese;

import java.util.Comparator;

public final class TieBreakComparator implements Comparator {
    public final UsageCountComparator usageComparator;

    public TieBreakComparator(UsageCountComparator usageCountComparator) {
        this.usageComparator = usageCountComparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int result = usageComparator.compare(obj, obj2);
        if (result != 0) {
            return result;
        }
        return kotlin.comparisons.ComparisonsKt.compareValues(((kotlin.collections.IndexedValue) obj).getIndex(), ((kotlin.collections.IndexedValue) obj2).getIndex());
    }
}
