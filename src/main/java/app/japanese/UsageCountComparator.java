/*
 * Orders IndexedValue candidates by their stored use count for the current query. Each count is read
 * from SharedPreferences under the key that GarleMexKeyboardService.learningKey builds from the query
 * and the entry's second value.
 */
package app.japanese;

import android.content.SharedPreferences;

import com.garlemex.garlemex.GarleMexKeyboardService;

import java.util.Comparator;

public final class UsageCountComparator implements Comparator {
    public final SharedPreferences prefs;
    public final String query;

    public UsageCountComparator(SharedPreferences prefs, GarleMexKeyboardService service, String query) {
        this.prefs = prefs;
        this.query = query;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Most used candidates first.
        String otherCandidate = (String) ((kotlin.collections.IndexedValue) obj2).getValue();
        String query = this.query;
        String otherKey = GarleMexKeyboardService.learningKey(query, otherCandidate);
        SharedPreferences prefs = this.prefs;
        // The arguments are swapped and missing keys count as 0. Example: counts 5 and 2 give
        // compareValues(2, 5), which is negative, so the entry used 5 times sorts first.
        return kotlin.comparisons.ComparisonsKt.compareValues(prefs.getInt(otherKey, 0), prefs.getInt(GarleMexKeyboardService.learningKey(query, (String) ((kotlin.collections.IndexedValue) obj).getValue()), 0));
    }
}
