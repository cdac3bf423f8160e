/*
 * Immutable pair of a text and an integer cost, with equality and hashing over both fields.
 * SortComparator in any nonzero mode orders these by ascending cost, cheapest first.
 */
package app.japanese;

public final class ScoredPath {
    public final int cost;
    public final String text;

    public ScoredPath(String text, int cost) {
        this.text = text;
        this.cost = cost;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ScoredPath) {
            ScoredPath scoredPath = (ScoredPath) obj;
            return this.text.equals(scoredPath.text) && this.cost == scoredPath.cost;
        }
        return false;
    }

    public final int hashCode() {
        return Integer.hashCode(this.cost) + (this.text.hashCode() * 31);
    }

    public final String toString() {
        return "Path(text=" + this.text + ", cost=" + this.cost + ")";
    }
}
