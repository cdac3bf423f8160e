/*
 * One step of filling a key row from a string of letters.
 */
package keyboard;

import java.util.List;

public final class CharRowFiller {
    // Adds the one-letter string at position i of chars to row and returns the next index.
    public static int fillChars(String chars, int i, List row, int index, int step) {
        row.add(String.valueOf(chars.charAt(i)));
        return index + step;
    }
}
