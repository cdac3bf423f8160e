/*
 * Kinds of key behaviour; KeySpec uses TEXT when the action is defaulted.
 */
package app.japanese;

public enum KeyAction {
    TEXT,
    SHIFT,
    BACKSPACE,
    LETTERS,
    SYMBOLS_ONE,
    SYMBOLS_TWO,
    EMOJI,
    LANGUAGE,
    NEXT_IME,
    SPACE,
    ENTER,
    CURSOR_LEFT,
    CURSOR_RIGHT,
    SETTINGS
}
