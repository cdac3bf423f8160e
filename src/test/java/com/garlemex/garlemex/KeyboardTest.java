package com.garlemex.garlemex;

import static com.garlemex.garlemex.Start.idle;
import static com.garlemex.garlemex.Start.key;
import static com.garlemex.garlemex.Start.labels;
import static com.garlemex.garlemex.Start.openKeyboard;
import static com.garlemex.garlemex.Start.tap;
import static com.garlemex.garlemex.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import app.japanese.SnippetStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    Activity activity;
    EditText editor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        // The clock starts near zero here; a phone has been up for longer than any double-tap window.
        wait(1000);
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Key events that the keyboard sends, as the system would hand them on to the editor.
    List<Integer> keyEvents = new ArrayList<>();

    GarleMexKeyboardService open(int inputType) {
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        return openKeyboard(new InputConnectionWrapper(editor.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyEvents.add(event.getKeyCode());
                }
                return super.sendKeyEvent(event);
            }
        }, info);
    }

    String text() {
        return editor.getText().toString();
    }

    List<String> row(GarleMexKeyboardService keyboard, int index) {
        return labels((android.view.ViewGroup) keyboard.keyboardRows.getChildAt(index));
    }

    void type(GarleMexKeyboardService keyboard, String... labels) {
        for (String label : labels) {
            tap(key(keyboard, label));
        }
    }

    void saveLayout(String layout) {
        activity.getSharedPreferences("garlemex_settings", Context.MODE_PRIVATE).edit().putString("keyboardLayout", layout).commit();
    }

    @Test
    public void typesAWordByKeyClicks() {
        EditorInfo info = new EditorInfo();
        GarleMexKeyboardService keyboard = openKeyboard(editor.onCreateInputConnection(info), info);
        for (String letter : new String[]{"h", "e", "l", "l", "o"}) {
            key(keyboard, letter).performClick();
        }
        assertEquals("hello", text());
    }

    @Test
    public void opensWithTheSavedLayoutAndTheFieldsPad() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        assertEquals("q", row(keyboard, 0).get(0));
        assertEquals(List.of("GarleMex  •  English  •  0", "☺", "⌨", "←", "→", "⚙"), labels(keyboard.suggestionRow));
        saveLayout("greek");
        assertEquals("q", row(open(InputType.TYPE_CLASS_TEXT), 0).get(0));
        saveLayout("turkish");
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        assertEquals(12, row(keyboard, 0).size());
        assertTrue(labels(keyboard.suggestionRow).get(0).contains("Türkçe"));
        assertEquals(List.of("1", "2", "3"), row(open(InputType.TYPE_CLASS_NUMBER), 0));
        assertEquals(List.of("-", "0", "."), row(open(InputType.TYPE_CLASS_DATETIME), 3));
        assertEquals(List.of("+", "0", "#"), row(open(InputType.TYPE_CLASS_PHONE), 3));
    }

    @Test
    public void shiftIsOneShotLocksOnAQuickSecondTapAndUnlocksOnAThird() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "⇧", "A", "b");
        wait(1000);
        type(keyboard, "⇧");
        wait(100);
        type(keyboard, "⇧", "C", "D");
        wait(100);
        type(keyboard, "⇪", "e");
        assertEquals("AbCDe", text());
    }

    @Test
    public void autoCapitalisesSentencesButNotEmailsAndShiftsTurkishCase() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        type(keyboard, "H", "i", ".", "English");
        // The editor reports the moved cursor, as the system does after each edit.
        keyboard.onUpdateSelection(0, 0, 4, 4, -1, -1);
        idle();
        type(keyboard, "Y");
        assertEquals("Hi. Y", text());

        editor.setText("");
        keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        type(keyboard, "a", "@");
        assertEquals("a@", text());

        editor.setText("");
        saveLayout("turkish");
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "⇧", "İ", "ı");
        assertEquals("İı", text());
    }

    @Test
    public void backspaceDeletesACodePointAndRepeatsWhileHeld() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        editor.setText("abcdefghij\ud83d\ude00");
        editor.setSelection(editor.length());
        type(keyboard, "⌫");
        assertEquals("abcdefghij", text());
        touch(key(keyboard, "⌫"), MotionEvent.ACTION_DOWN, 0);
        wait(360 + 52 * 3);
        touch(key(keyboard, "⌫"), MotionEvent.ACTION_UP, 0);
        wait(1000);
        assertEquals("abcde", text());
    }

    @Test
    public void spaceTypesADoubleSpaceEndsASentenceAndADragMovesTheCursor() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "o", "k", "English");
        wait(600);
        type(keyboard, "English");
        assertEquals("ok  ", text());
        type(keyboard, "n", "o", "English", "English");
        assertEquals("ok  no. ", text());
        assertEquals("N", key(keyboard, "N").getText().toString());

        int step = keyboard.dpToPx(24);
        touch(key(keyboard, "English"), MotionEvent.ACTION_DOWN, 0);
        touch(key(keyboard, "English"), MotionEvent.ACTION_MOVE, -2 * step);
        touch(key(keyboard, "English"), MotionEvent.ACTION_UP, -2 * step);
        idle();
        assertEquals("ok  no. ", text());
        assertEquals(List.of(21, 21), keyEvents);
    }

    @Test
    public void enterSendsANewlineOrTheEditorAction() {
        editor.setSingleLine(false);
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        type(keyboard, "a", "↵");
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER), keyEvents);

        int[] action = {0};
        editor.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });
        editor.setSingleLine(true);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "⌕");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "➤");
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
        assertEquals(1, keyEvents.size());
    }

    @Test
    public void symbolAndEmojiPagesTypeTheirCharacters() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "?123", "1", "@", "=\\<", "π", "?123", "#", "ABC", "z");
        tap(keyboard.suggestionRow.getChildAt(1));
        type(keyboard, "\ud83d\udc4d", "ABC", "x");
        assertEquals("1@π#z\ud83d\udc4dx", text());
    }
}
