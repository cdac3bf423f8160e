/*
 * Holds a backup's text together with the callback that must be answered once the export document
 * is chosen, with value equality over both fields.
 */
package app.japanese;

import results.ResultCallback;

public final class PendingExport {
    public final String contents;
    public final ResultCallback result;

    public PendingExport(String contents, ResultCallback result) {
        this.contents = contents;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PendingExport) {
                PendingExport export = (PendingExport) other;
                if (this.contents.equals(export.contents) && this.result.equals(export.result)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int contentsHash = this.contents.hashCode();
        // Combines the two field hashes with the multiplier 31, over the same two fields that
        // equals compares.
        return contentsHash * 31 + this.result.hashCode();
    }

    @Override
    public final String toString() {
        // The string form includes the full backup text, which may be up to the 10 MB the exporter
        // accepts.
        return "PendingExport(contents=" + this.contents + ", result=" + this.result + ")";
    }
}
