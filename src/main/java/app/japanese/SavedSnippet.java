/*
 * Immutable pair of a keyword and a text, with equality and hashing over both fields;
 * SortComparator in mode 0 orders these by keyword length.
 */
package app.japanese;

public final class SavedSnippet {
    public final String keyword;
    public final String text;

    public SavedSnippet(String keyword, String text) {
        this.keyword = keyword;
        this.text = text;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SavedSnippet) {
            SavedSnippet savedSnippet = (SavedSnippet) obj;
            return kotlin.jvm.internal.Intrinsics.areEqual(this.keyword, savedSnippet.keyword) && this.text.equals(savedSnippet.text);
        }
        return false;
    }

    /**
     * The keyword hash times 31 plus the text hash, consistent with equals.
     */
    public final int hashCode() {
        return this.text.hashCode() + (this.keyword.hashCode() * 31);
    }

    public final String toString() {
        return "SavedSnippet(keyword=" + this.keyword + ", text=" + this.text + ")";
    }
}
