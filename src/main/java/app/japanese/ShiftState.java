/*
 * Three shift states with no fields or behaviour of their own.
 */
package app.japanese;

public enum ShiftState {
    OFF,
    ON,
    LOCKED
}
