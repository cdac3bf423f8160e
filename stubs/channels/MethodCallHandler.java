/*
 * Stand-in for the Flutter embedding's handler of calls on a method channel.
 */
package channels;

import calls.MethodCall;

import results.ResultCallback;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result) throws Exception;
}
