/*
 * Reports a backup that cannot be read; the caller's error path answers with the message.
 */
package g0;

public final class l_2 {
    public static void b(String message) {
        throw new IllegalStateException(message);
    }
}
