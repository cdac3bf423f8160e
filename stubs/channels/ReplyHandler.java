/*
 * Stand-in for the Flutter embedding's receiver of a reply from the Dart side.
 */
package channels;

public interface ReplyHandler {
    void onReply(Object reply);
}
