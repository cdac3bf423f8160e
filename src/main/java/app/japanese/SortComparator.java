/*
 * One comparator class serves two element types, chosen by mode. Mode 0 orders SavedSnippet
 * objects, and every other mode orders ScoredPath objects by ascending cost. Passing the wrong
 * element type for the mode fails with ClassCastException.
 */
package app.japanese;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Longer snippet keywords first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((SavedSnippet) obj2).keyword.length(), ((SavedSnippet) obj).keyword.length());
            case 1:
                // Example: costs 3 and 7 give a negative result, so the cheaper path sorts first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((ScoredPath) obj).cost, ((ScoredPath) obj2).cost);
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((ScoredPath) obj).cost, ((ScoredPath) obj2).cost);
        }
    }
}
