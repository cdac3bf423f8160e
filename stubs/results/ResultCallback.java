/*
 * Stand-in for the Flutter embedding's answer to a method call: one of success, error or
 * not-implemented reaches the Dart side.
 */
package results;

public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
