/*
 * Stand-in for the Flutter embedding's method call: a method name and its arguments, a map of
 * named values (or null).
 */
package calls;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public final Object argument(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
