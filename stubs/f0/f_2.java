/*
 * Stand-in for the Flutter embedding's activity: Flutter is served by no registry here, and its
 * engine is a host that is not rebuilt. It draws no Dart UI. It keeps the method-call handler
 * registered under each channel name and delivers a call on a channel to that handler, as the
 * engine does for a call from the Dart side.
 */
package f0;

import android.app.Activity;

import calls.MethodCall;
import channels.MethodCallHandler;

import java.util.HashMap;
import java.util.Map;

import results.ResultCallback;

public class f_2 extends Activity {
    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public final void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    // A channel without a handler answers not-implemented; a handler that throws answers an error.
    public final void invokeMethod(String channel, MethodCall call, ResultCallback result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (Exception e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
