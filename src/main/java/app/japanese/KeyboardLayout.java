/*
 * Constant set of layouts with no fields or behaviour of its own.
 */
package app.japanese;

public enum KeyboardLayout {
    LETTERS,
    SYMBOLS_ONE,
    SYMBOLS_TWO,
    EMOJI,
    NUMBER_PAD,
    PHONE_PAD
}
