package com.garlemex.garlemex;

import static com.garlemex.garlemex.Start.key;
import static com.garlemex.garlemex.Start.openKeyboard;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    EditText editor;

    @Before
    public void setUp() {
        editor = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void typesAWordByKeyClicks() {
        GarleMexKeyboardService keyboard = openKeyboard(editor, new EditorInfo());
        for (String letter : new String[]{"h", "e", "l", "l", "o"}) {
            key(keyboard, letter).performClick();
        }
        assertEquals("hello", editor.getText().toString());
    }
}
