/*
 * Stand-in for the Flutter embedding's receiver of whether the Dart side handled a key event.
 */
package keyevents;

public interface KeyEventSink {
    void handled(boolean handled);
}
