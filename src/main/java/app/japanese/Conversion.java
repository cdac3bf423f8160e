/*
 * Immutable result of one romaji-to-kana pass, as built by RomajiConverter.toKana. text holds the
 * converted output and already ends with any unconverted tail, and pendingRomaji holds that tail
 * on its own. Equality and hashing cover both fields.
 */
package app.japanese;

public final class Conversion {
    public final String text;
    public final String pendingRomaji;

    public Conversion(String text, String pendingRomaji) {
        this.text = text;
        this.pendingRomaji = pendingRomaji;
    }

    // True when nothing is pending and every char is kana or one of the marks U+3005/U+3006.
    public final boolean isAllKana() {
        // Any pending romaji makes the result false at once, and an empty text with nothing
        // pending counts as all kana.
        if (this.pendingRomaji.length() == 0) {
            String str = this.text;
            int length = str.length();
            int index = 0;
            while (true) {
                if (index >= length) {
                    return true;
                }
                char current = str.charAt(index);
                // The half-open range U+3040 to U+30FF spans the hiragana and katakana blocks, and
                // the first character outside it ends the scan with false.
                if (('\u3040' <= current && current < '\u3100') || current == '\u3005' || current == '\u3006') {
                    index++;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Conversion) && this.text.equals(((Conversion) obj).text) && this.pendingRomaji.equals(((Conversion) obj).pendingRomaji);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.pendingRomaji.hashCode() + this.text.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Conversion(text=" + this.text + ", pendingRomaji=" + this.pendingRomaji + ")";
    }
}
