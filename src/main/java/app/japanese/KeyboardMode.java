/*
 * Keyboard modes: letter keys, two symbol pages, emoji, number pad and phone pad; no fields or
 * behaviour of their own.
 */
package app.japanese;

public enum KeyboardMode {
    LETTERS,
    SYMBOLS_ONE,
    SYMBOLS_TWO,
    EMOJI,
    NUMBER_PAD,
    PHONE_PAD
}
