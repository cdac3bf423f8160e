/*
 * The start: runs both programs in Robolectric, their host here. It creates MainActivity, delivers
 * one call on its channel as the Dart UI would, and prints the answer; then it starts the keyboard
 * on an editor with its window shown, taps the keys named by their labels, in order, and prints
 * the editor's text, the suggestion strip's labels and the key rows' labels.
 *   mvn -q test -Dtest=Start -Dcall=loadState -Dargs='{}' -Dkeys=h,e,l,l,o
 * Its helpers open the keyboard and tap keys for the tests too.
 */
package com.garlemex.garlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import calls.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import results.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        Map<String, Object> args = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            args.put(key, json.get(key));
        }
        String call = System.getProperty("call", "loadState");
        app.invokeMethod(app.nativeChannel, new MethodCall(call, args), new ResultCallback() {
            public void success(Object result) {
                System.out.println(call + " -> " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println(call + " -> error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println(call + " -> not implemented");
            }
        });

        EditText editor = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        EditorInfo info = new EditorInfo();
        GarleMexKeyboardService keyboard = openKeyboard(editor.onCreateInputConnection(info), info);
        String keys = System.getProperty("keys", "");
        for (String label : keys.isEmpty() ? new String[0] : keys.split(",")) {
            tap(key(keyboard, label));
        }
        System.out.println("editor: " + editor.getText());
        System.out.println("strip: " + labels(keyboard.suggestionRow));
        for (int i = 0; i < keyboard.keyboardRows.getChildCount(); i++) {
            System.out.println("keys: " + labels((ViewGroup) keyboard.keyboardRows.getChildAt(i)));
        }
    }

    // Starts the keyboard on an editor's connection, described by info as the editor filled it in.
    public static GarleMexKeyboardService openKeyboard(InputConnection connection, EditorInfo info) {
        GarleMexKeyboardService keyboard = Robolectric.setupService(GarleMexKeyboardService.class);
        ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        keyboard.onCreateInputMethodInterface().startInput(connection, info);
        keyboard.showWindow(true);
        idle();
        return keyboard;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The first key, in the rows, whose label is the given one.
    public static TextView key(GarleMexKeyboardService keyboard, String label) {
        for (int i = 0; i < keyboard.keyboardRows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keyboard.keyboardRows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView key = (TextView) row.getChildAt(j);
                if (key.getText().toString().equals(label)) {
                    return key;
                }
            }
        }
        throw new IllegalArgumentException("No key labelled " + label);
    }

    // A finger down and up on the view, as a user taps it.
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 0);
        idle();
    }

    public static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static List<String> labels(ViewGroup group) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return labels;
    }
}
