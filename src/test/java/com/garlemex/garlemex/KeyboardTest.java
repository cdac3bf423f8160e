/*
 * Drives the keyboard service end to end under Robolectric. Each test opens
 * GarleMexKeyboardService on a real EditText's input connection through Start's helpers, taps keys
 * found by their labels, and checks the editor's text, the key rows, the suggestion strip, popups
 * and stored preferences. Timed behaviour such as double-tap shift, double space and key repeat is
 * driven by advancing the main looper's clock with wait. The open helper records each key-down
 * code the keyboard sends, so tests can tell key events apart from committed text. Layouts and
 * snippets are seeded into the app's own storage before a keyboard is opened, because opening
 * reads them.
 */
package com.garlemex.garlemex;

import static com.garlemex.garlemex.Start.idle;
import static com.garlemex.garlemex.Start.key;
import static com.garlemex.garlemex.Start.labels;
import static com.garlemex.garlemex.Start.openKeyboard;
import static com.garlemex.garlemex.Start.tap;
import static com.garlemex.garlemex.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
        // A plain Activity is enough as the editor's context; the keyboard service itself is
        // created by openKeyboard.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        // The clock starts near zero here; a phone has been up for longer than any double-tap window.
        wait(1000);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due, so delayed
     * work such as key repeat fires as it would in real time.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Key events that the keyboard sends, as the system would hand them on to the editor.
    List<Integer> keyEvents = new ArrayList<>();

    /**
     * The input type is set first because onCreateInputConnection fills info from the editor, and
     * the keyboard chooses its pad from info.
     */
    GarleMexKeyboardService open(int inputType) {
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        // The wrapper passes every call through to the editor's connection; only sendKeyEvent is
        // overridden to record codes.
        return openKeyboard(new InputConnectionWrapper(editor.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only downs are recorded, so a key press sent as a down and up pair counts once.
                // keyEvents also persists across the opens within one test.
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
        return labels((ViewGroup) keyboard.keyboardRows.getChildAt(index));
    }

    /**
     * Each label is looked up again just before its tap, because taps such as ⇧ or ?123 change
     * which labels the rows show.
     */
    void type(GarleMexKeyboardService keyboard, String... labels) {
        for (String label : labels) {
            tap(key(keyboard, label));
        }
    }

    /**
     * commit() writes synchronously, so a keyboard opened on the next line already sees the
     * layout.
     */
    void saveLayout(String layout) {
        activity.getSharedPreferences("garlemex_settings", Context.MODE_PRIVATE).edit().putString("keyboardLayout", layout).commit();
    }

    @Test
    public void typesAWordByKeyClicks() {
        EditorInfo info = new EditorInfo();
        GarleMexKeyboardService keyboard = openKeyboard(editor.onCreateInputConnection(info), info);
        for (String letter : new String[]{"h", "e", "l", "l", "o"}) {
            // A plain performClick types too, without any touch events.
            key(keyboard, letter).performClick();
        }
        assertEquals("hello", text());
    }

    @Test
    public void opensWithTheSavedLayoutAndTheFieldsPad() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        assertEquals("q", row(keyboard, 0).get(0));
        // The first chip shows the app name, the layout's language and the snippet count, which is
        // 0 here because nothing is saved.
        assertEquals(List.of("GarleMex  •  English  •  0", "☺", "⌨", "←", "→", "⚙"), labels(keyboard.suggestionRow));
        saveLayout("greek");
        // An unknown saved layout such as "greek" falls back to qwerty.
        assertEquals("q", row(open(InputType.TYPE_CLASS_TEXT), 0).get(0));
        saveLayout("turkish");
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        // The Turkish layout has 12 keys in its first row, and its language name appears on the
        // status chip.
        assertEquals(12, row(keyboard, 0).size());
        assertTrue(labels(keyboard.suggestionRow).get(0).contains("Türkçe"));
        // The pad follows the field's class. Row 3 is the bottom row, where the date and phone
        // pads differ in their extra keys.
        assertEquals(List.of("1", "2", "3"), row(open(InputType.TYPE_CLASS_NUMBER), 0));
        assertEquals(List.of("-", "0", "."), row(open(InputType.TYPE_CLASS_DATETIME), 3));
        assertEquals(List.of("+", "0", "#"), row(open(InputType.TYPE_CLASS_PHONE), 3));
    }

    @Test
    public void shiftIsOneShotLocksOnAQuickSecondTapAndUnlocksOnAThird() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        // One-shot shift: "A" comes out capital, and then the keys return to lowercase for "b".
        type(keyboard, "⇧", "A", "b");
        wait(1000);
        // Waiting 1000 ms first keeps this tap from pairing with the earlier one. The second tap
        // 100 ms later falls within the double-tap window and locks, so both C and D are capitals.
        type(keyboard, "⇧");
        wait(100);
        type(keyboard, "⇧", "C", "D");
        wait(100);
        // The locked key is labelled ⇪, and a third quick tap unlocks rather than locking again,
        // so "e" is lowercase.
        type(keyboard, "⇪", "e");
        assertEquals("AbCDe", text());
    }

    @Test
    public void autoCapitalisesSentencesButNotEmailsAndShiftsTurkishCase() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // "English" is the space bar's label; key() searches the rows only, so the strip chip with
        // the same word is never hit.
        type(keyboard, "H", "i", ".", "English");
        // The editor reports the moved cursor, as the system does after each edit.
        keyboard.onUpdateSelection(0, 0, 4, 4, -1, -1);
        idle();
        type(keyboard, "Y");
        assertEquals("Hi. Y", text());

        editor.setText("");
        keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The email variation turns off capitalisation, so "a" is lowercase at the start despite
        // CAP_SENTENCES.
        type(keyboard, "a", "@");
        assertEquals("a@", text());

        editor.setText("");
        saveLayout("turkish");
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        // Shifted, the Turkish i key reads İ rather than I. The shift is then spent, so the
        // dotless ı types lowercase.
        type(keyboard, "⇧", "İ", "ı");
        assertEquals("İı", text());
    }

    @Test
    public void backspaceDeletesACodePointAndRepeatsWhileHeld() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        // The emoji is one code point stored as a surrogate pair, and a single ⌫ removes both
        // chars.
        editor.setText("abcdefghij\ud83d\ude00");
        editor.setSelection(editor.length());
        type(keyboard, "⌫");
        assertEquals("abcdefghij", text());
        // Holding the key deletes once on the press, then repeats at 360 ms and every 52 ms after.
        // In 360 + 156 = 516 ms, repeats fall at 360, 412, 464 and 516, so five letters go in all.
        // The wait after release shows that the repeat stops.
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
        // 600 ms is past the double-tap window, so the second space is kept as a plain space and
        // no period is added.
        wait(600);
        type(keyboard, "English");
        assertEquals("ok  ", text());
        // Two quick spaces after "no" give "no. ", and the keys then show capitals for the new
        // sentence.
        type(keyboard, "n", "o", "English", "English");
        assertEquals("ok  no. ", text());
        assertEquals("N", key(keyboard, "N").getText().toString());

        // Each 24 dp of leftward drag on the space bar moves the cursor one step. Dragging two
        // steps sends two DPAD_LEFT events (keycode 21) and types nothing.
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
        // In a multi-line field the ↵ key sends a KEYCODE_ENTER key event instead of committing
        // text.
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER), keyEvents);

        // An array, so that the lambda can write the id it receives.
        int[] action = {0};
        editor.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });
        editor.setSingleLine(true);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyboard = open(InputType.TYPE_CLASS_TEXT);
        // For a single-line field, the enter key takes the label of the editor's action and
        // performs that action. Sending no key event leaves keyEvents at its one earlier entry.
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
        // ?123 opens the first symbol page, "=\<" the second, ?123 goes back to the first and ABC
        // returns to letters; each page types its own characters.
        type(keyboard, "?123", "1", "@", "=\\<", "π", "?123", "#", "ABC", "z");
        // Strip child 1 is the ☺ button, which opens the emoji page.
        tap(keyboard.suggestionRow.getChildAt(1));
        type(keyboard, "\ud83d\udc4d", "ABC", "x");
        assertEquals("1@π#z\ud83d\udc4dx", text());
    }

    @Test
    public void languageKeyCyclesAndSavesThePickerAndSubtypesSwitch() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        // Each tap moves to the next layout in the cycle EN, TR, 日本 and back to EN, and the new
        // layout is saved at once.
        type(keyboard, "EN");
        assertEquals("turkish", activity.getSharedPreferences("garlemex_settings", Context.MODE_PRIVATE).getString("keyboardLayout", null));
        type(keyboard, "TR", "日本");
        assertEquals("qwerty", keyboard.layoutName);

        // A long press on the language key opens a popup listing every layout. Picking one
        // switches to it and closes the popup.
        assertTrue(key(keyboard, "EN").performLongClick());
        assertTrue(keyboard.languagePopup.isShowing());
        ViewGroup options = (ViewGroup) ((ViewGroup) keyboard.languagePopup.getContentView()).getChildAt(0);
        assertEquals(List.of("English", "Türkçe", "日本語"), labels(options));
        options.getChildAt(2).performClick();
        assertEquals("日本", key(keyboard, "日本").getText().toString());
        assertFalse(keyboard.languagePopup.isShowing());

        keyboard.onCurrentInputMethodSubtypeChanged(subtype("tr-TR"));
        assertEquals("turkish", keyboard.layoutName);
        // A subtype language with no layout of its own leaves the current layout unchanged.
        keyboard.onCurrentInputMethodSubtypeChanged(subtype("fr-FR"));
        assertEquals("turkish", keyboard.layoutName);
        keyboard.onCurrentInputMethodSubtypeChanged(subtype("en-US"));
        assertEquals("qwerty", keyboard.layoutName);
    }

    static InputMethodSubtype subtype(String languageTag) {
        return new InputMethodSubtype.InputMethodSubtypeBuilder().setLanguageTag(languageTag).build();
    }

    static List<String> popupLabels(PopupWindow popup) {
        return labels((ViewGroup) popup.getContentView());
    }

    @Test
    public void longPressOffersAlternativesAndAPressShowsAPreview() {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        assertTrue(key(keyboard, "e").performLongClick());
        // Long-pressing e offers its accented forms and the digit 3. Choosing one types it and
        // closes the popup.
        assertEquals(List.of("é", "è", "ê", "ë", "3"), popupLabels(keyboard.alternativesPopup));
        ((ViewGroup) keyboard.alternativesPopup.getContentView()).getChildAt(0).performClick();
        assertEquals("é", text());
        assertFalse(keyboard.alternativesPopup.isShowing());

        key(keyboard, ",").performLongClick();
        // Picking ☺ from the comma's popup opens the emoji page, whose bottom row starts with ABC.
        assertEquals(List.of(",", "☺"), popupLabels(keyboard.alternativesPopup));
        ((ViewGroup) keyboard.alternativesPopup.getContentView()).getChildAt(1).performClick();
        assertEquals("ABC", row(keyboard, 3).get(0));

        type(keyboard, "ABC");
        touch(key(keyboard, "k"), MotionEvent.ACTION_DOWN, 0);
        // A finger down on a letter shows a preview with its label, and lifting the finger hides
        // it.
        assertTrue(keyboard.keyPreviewPopup.isShowing());
        assertEquals("k", ((TextView) keyboard.keyPreviewPopup.getContentView()).getText().toString());
        touch(key(keyboard, "k"), MotionEvent.ACTION_UP, 0);
        assertFalse(keyboard.keyPreviewPopup.isShowing());
    }

    @Test
    public void hiraganaComposesCyclesCandidatesCommitsAndLearns() {
        saveLayout("hiragana");
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "n", "i", "h", "o", "n");
        // Romaji is composed into kana, and the trailing n stays pending until the next letter
        // shows what it becomes.
        assertEquals("にほn", text());
        type(keyboard, "日本語");
        assertEquals("日本", text());
        // After converting, the strip marks the current candidate with ✓ and lists the others; a
        // second tap on 日本語 moves to the next candidate.
        assertEquals(List.of("✓  日本", "二本"), labels(keyboard.suggestionRow).subList(0, 2));
        type(keyboard, "日本語");
        assertEquals("二本", text());
        type(keyboard, "⌫");
        // ⌫ on a converted candidate restores the reading. Further presses remove the pending n,
        // then turn ほ back into h.
        assertEquals("にほn", text());
        type(keyboard, "⌫", "⌫");
        assertEquals("にh", text());
        type(keyboard, "o", "n", "日本語", "日本語", "✓");
        assertEquals("二本", text());
        // ✓ commits the candidate and counts the choice under the reading, then U+241F, then the
        // candidate. The pending n was read as ん.
        assertEquals(1, keyboard.getSharedPreferences("garlemex_japanese_learning", 0).getInt("にほん\u241f二本", 0));

        // Learned: 二本 now comes first; a chip commits it, and punctuation becomes full-width.
        type(keyboard, "n", "i", "h", "o", "n", "日本語");
        // With one learned use, 二本 comes first on conversion. Chip 1 then commits 日本 in its place.
        assertEquals("二本二本", text());
        tap(keyboard.suggestionRow.getChildAt(1));
        assertEquals("二本日本", text());
        // In this layout the punctuation key types the full-width 。.
        type(keyboard, "k", "a", "。");
        assertEquals("二本日本か。", text());
        // The press that empties the buffer takes its letter out of the editor too.
        type(keyboard, "k", "⌫");
        assertEquals("二本日本か。", text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));

        // Counts stop at the cap; leaving the layout commits the composition.
        keyboard.getSharedPreferences("garlemex_japanese_learning", 0).edit().putInt("にほん\u241f二本", 10000).commit();
        editor.setText("");
        // Tapping the layout key while か is composing commits it before switching to qwerty.
        type(keyboard, "n", "i", "h", "o", "n", "日本語", "✓", "k", "a", "日本");
        assertEquals("二本か", text());
        assertEquals(10000, keyboard.getSharedPreferences("garlemex_japanese_learning", 0).getInt("にほん\u241f二本", 0));
        assertEquals("qwerty", keyboard.layoutName);
    }

    @Test
    public void typedKeywordsOfferSnippetsLongestFirstAndAChipReplacesTheKeyword() throws Exception {
        SnippetStorage.save(activity, "[{\"keyword\":\"r\",\"text\":\"R\"},{\"keyword\":\"addr\",\"text\":\"1 Main\\n  Street\"},"
                + "{\"keyword\":\"dr\",\"text\":\"Doctor\"},{\"keyword\":\"ddr\",\"text\":\"x\"},{\"keyword\":\" \",\"text\":\"blank\"}]");
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        // Five snippets are saved, but the count is 4: the keyword that is only a space is not
        // counted.
        assertEquals("GarleMex  •  English  •  4", labels(keyboard.suggestionRow).get(0));
        type(keyboard, "a", "d", "d", "r");
        // Saved keywords ending the typed text are offered longest first, followed by the emoji
        // button. A chip shows the snippet with its line break and extra spaces flattened.
        assertEquals(List.of("addr  •  1 Main Street", "ddr  •  x", "dr  •  Doctor", "☺"), labels(keyboard.suggestionRow).subList(0, 4));
        tap(keyboard.suggestionRow.getChildAt(0));
        // Tapping the chip replaces the whole keyword "addr" and commits the snippet with its
        // newline and spaces intact.
        assertEquals("1 Main\n  Street", text());
        assertEquals("GarleMex  •  English  •  4", labels(keyboard.suggestionRow).get(0));
    }

    @Test
    public void stripButtonsReloadMoveTheCursorAndOpenTheApp() throws Exception {
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        type(keyboard, "h", "i");
        // The snippets and layout change while the keyboard is open; nothing shows until child 2,
        // the ⌨ button, reloads them.
        SnippetStorage.save(activity, "[{\"keyword\":\"hi\",\"text\":\"Hello there\"}]");
        saveLayout("turkish");
        tap(keyboard.suggestionRow.getChildAt(2));
        assertEquals("hi  •  Hello there", labels(keyboard.suggestionRow).get(0));
        // After the reload, "hi" matches the new snippet, and the bottom row shows the Turkish
        // layout's language key.
        assertEquals("TR", row(keyboard, 3).get(2));

        tap(keyboard.suggestionRow.getChildAt(2));
        tap(keyboard.suggestionRow.getChildAt(3));
        tap(keyboard.suggestionRow.getChildAt(4));
        // Child 2 tapped again sends no key event; children 3 and 4 send one DPAD_LEFT and one
        // DPAD_RIGHT.
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), keyEvents);
        tap(keyboard.suggestionRow.getChildAt(5));
        Intent started = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a service rather than from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void passwordFieldsOfferNoSnippetsLearnNothingAndAddNoPeriod() throws Exception {
        SnippetStorage.save(activity, "[{\"keyword\":\"ab\",\"text\":\"secret\"}]");
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type(keyboard, "a", "b", "English", "English");
        // In a password field, two spaces give no period, and the strip offers no snippet, count
        // or emoji button.
        assertEquals("ab  ", text());
        assertEquals(List.of("GarleMex", "⌨", "←", "→", "⚙"), labels(keyboard.suggestionRow));

        saveLayout("hiragana");
        keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type(keyboard, "n", "i", "h", "o", "n", "日本語", "日本語", "✓");
        // The editor still holds the earlier "ab  "; conversion works in a password field, but
        // nothing is learned.
        assertEquals("ab  二本", text());
        assertTrue(keyboard.getSharedPreferences("garlemex_japanese_learning", 0).getAll().isEmpty());

        // Variation 16 is a password only in number fields; in text fields it is a URL.
        assertEquals("GarleMex", labels(open(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD).suggestionRow).get(0));
        saveLayout("qwerty");
        editor.setText("");
        keyboard = open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        type(keyboard, "a", "b");
        // A URL field is not treated as a password, so the saved snippet is offered.
        assertEquals(List.of("ab  •  secret", "☺"), labels(keyboard.suggestionRow).subList(0, 2));
    }

    @Test
    public void closingCommitsTheCompositionDismissesPopupsAndInsetsPadTheKeys() {
        saveLayout("hiragana");
        GarleMexKeyboardService keyboard = open(InputType.TYPE_CLASS_TEXT);
        // "kan" leaves か composed with a pending n.
        type(keyboard, "k", "a", "n");
        key(keyboard, "q").performLongClick();
        key(keyboard, "日本").performLongClick();
        // Hiding the window commits the composition, resolving the pending n to ん, and closes both
        // open popups.
        keyboard.hideWindow();
        assertEquals("かん", text());
        assertFalse(keyboard.alternativesPopup.isShowing());
        assertFalse(keyboard.languagePopup.isShowing());

        // The insets are applied after a configuration change, so the padding is checked on the
        // views in place after it.
        keyboard.onConfigurationChanged(keyboard.getResources().getConfiguration());
        WindowInsets insets = new WindowInsets.Builder()
                .setInsetsIgnoringVisibility(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        keyboard.root.dispatchApplyWindowInsets(insets);
        // The bottom padding is the 4 dp base plus the 48 px navigation bar inset.
        assertEquals(keyboard.dpToPx(4) + 48, keyboard.root.getPaddingBottom());
        assertFalse(keyboard.getWindow().getWindow().isNavigationBarContrastEnforced());
    }
}
