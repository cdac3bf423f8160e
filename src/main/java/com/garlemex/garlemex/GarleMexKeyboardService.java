/*
 * Runs an input method whose keyboard is built by hand from LinearLayouts and TextViews, and types
 * into the focused editor through its InputConnection. onCreateInputView creates root,
 * suggestionRow and keyboardRows once. After that, onStartInputView and setLayout reload settings,
 * choose keyboardMode from the editor's input type, recompute shiftState and rebuild both the key
 * rows and the suggestion row. In the hiragana layout, letter keys fill inputBuffer, space cycles
 * conversion candidates, and commitComposition writes the choice and counts it in a separate
 * learning preferences file. Other layouts commit text at once, and the strip above the keys then
 * offers saved snippets whose keyword ends the text before the cursor.
 */
package com.garlemex.garlemex;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterable;
import kotlin.collections.SetsKt;

import kotlin.NoWhenBranchMatchedException;

import app.japanese.AlternativesLongClickListener;
import app.japanese.AttachStateListener;
import keyboard.CharRowFiller;
import app.japanese.Conversion;
import app.japanese.CursorSwipeTouchListener;
import app.japanese.InsetsPaddingListener;
import app.japanese.InsetsRefresher;
import app.japanese.KeyAction;
import app.japanese.KeyClickListener;
import app.japanese.KeyRepeatTouchListener;
import app.japanese.KeySpec;
import app.japanese.KeyTouchListener;
import app.japanese.KeyboardActionRunnable;
import app.japanese.KeyboardMode;
import app.japanese.KeyboardTextAction;
import app.japanese.LanguagePickerLongClickListener;
import app.japanese.RepeatingTask;
import app.japanese.RomajiConverter;
import app.japanese.SavedSnippet;
import app.japanese.ServiceAction;
import app.japanese.ShiftState;
import app.japanese.LayoutCycleClickListener;
import app.japanese.SnippetStorage;
import app.japanese.SortComparator;
import app.japanese.TieBreakComparator;
import app.japanese.UsageCountComparator;
import app.japanese.WordSegmenter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GarleMexKeyboardService extends InputMethodService {
    /**
     * Fixed order of selectable layouts; cycleLayout steps through it, so qwerty goes to turkish,
     * turkish to hiragana, and hiragana back to qwerty. setLayout rejects any name outside this
     * list, and loadSettings falls back to qwerty for one, so only these three names can become
     * layoutName.
     */
    public static final List<String> layoutIds = CollectionsKt.listOf(new String[]{"qwerty", "turkish", "hiragana"});

    /**
     * Same list instance as layoutIds, used only for membership checks in loadSettings and
     * setLayout.
     */
    public static final List<String> supportedLayouts = layoutIds;
    /**
     * Preferences file that holds the "keyboardLayout" key; learning counts live in the separate
     * "garlemex_japanese_learning" file instead.
     */
    public final String prefsName = "garlemex_settings";
    /**
     * Snippets rebuilt by every loadSettings call and kept in SortComparator(0) order;
     * refreshSuggestionRow scans them in that order, so it decides which three matches appear
     * first.
     */
    public final ArrayList<SavedSnippet> clips = new ArrayList<>();
    /**
     * Handler on the main looper; the only use here is cancelPendingRunnable removing
     * pendingRunnable from its queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Outer vertical container created in onCreateInputView; null until then, which is why
     * refreshWindowInsets and setLayout check it before use.
     */
    public LinearLayout root;
    /**
     * Horizontal strip inside a HorizontalScrollView that is cleared and refilled by
     * refreshSuggestionRow; most methods that post to it throw if it is still null.
     */
    public LinearLayout suggestionRow;
    /**
     * Container for the key rows; rebuildKeyboardRows returns early while it is null and otherwise
     * empties and refills it.
     */
    public LinearLayout keyboardRows;
    /**
     * Dismissed together with the other two popups when the input view finishes and when the
     * service is destroyed.
     */
    public PopupWindow keyPreviewPopup;
    public PopupWindow alternativesPopup;
    /**
     * Also dismissed by setLayout, so a layout change closes the language picker.
     */
    public PopupWindow languagePopup;
    /**
     * Only cleared here through cancelPendingRunnable, which unschedules it from mainHandler
     * before nulling it.
     */
    public RepeatingTask pendingRunnable;
    /**
     * Chooses which branch rebuildKeyboardRows draws; applyInputType sets it from the editor and
     * setLayout forces LETTERS.
     */
    public KeyboardMode keyboardMode = KeyboardMode.LETTERS;
    /**
     * rebuildKeyboardRows maps OFF and ON to one shift label and LOCKED to the locked label, and
     * throws for any other state.
     */
    public ShiftState shiftState = ShiftState.OFF;
    /**
     * Starts as qwerty and is overwritten by loadSettings; it selects key rows, labels, case rules
     * and whether hiragana composition is active.
     */
    public String layoutName = "qwerty";
    /**
     * Lowercase Latin letters typed in the hiragana layout but not yet committed; empty means no
     * raw input is pending.
     */
    public String inputBuffer = "";
    /**
     * Full conversion of inputBuffer from toKana with flag true; commitComposition uses it as the
     * first half of the learning key and skips learning while it is empty.
     */
    public String convertedInput = "";
    /**
     * Conversion candidates shown as chips; resetComposition puts back the shared empty list.
     */
    public List<String> candidates = CollectionsKt.emptyList();
    /**
     * -1 means no candidate is picked; handleSpace adds one modulo the list size, so the first
     * space selects index 0.
     */
    public int candidateIndex = -1;
    /**
     * Non-null once a candidate has been picked with space; it is then what appears in the editor,
     * what commitComposition writes and what the learning counter records.
     */
    public String composingCandidate = null;
    /**
     * Reset to 0 on every configuration change.
     */
    public int navigationBarInset = 0;
    /**
     * Uptime in milliseconds of the last plain space, compared with the next space to detect a
     * double tap within 500 ms.
     */
    public long lastSpaceTime = 0L;
    public long lastShiftTapTime;

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Resetting the style and reposting the inset refresh is all that happens here; key
        // heights that depend on orientation are only read again on the next rebuildKeyboardRows.
        this.navigationBarInset = 0;
        applyWindowStyle();
        refreshWindowInsets();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Styles the window as early as possible; applyWindowStyle does nothing while the dialog
        // or its window is null.
        applyWindowStyle();
    }

    @Override
    public final View onCreateInputView() {
        // Settings must load first so layoutName is already known when the rows are built below.
        loadSettings();
        applyWindowStyle();
        LinearLayout rootLayout = new LinearLayout(this);
        // Vertical, so the suggestion strip sits above the key rows.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#E8EAED"));
        rootLayout.setPadding(dpToPx(4), dpToPx(3), dpToPx(4), dpToPx(8));
        rootLayout.setClipToPadding(false);
        // Insets listener attached before the view is shown, so system bar insets are applied from
        // the first layout pass.
        rootLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener(this));
        rootLayout.addOnAttachStateChangeListener(new AttachStateListener());
        this.root = rootLayout;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(2), 0, dpToPx(2), 0);
        this.suggestionRow = row;
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout linearLayout = this.suggestionRow;
        // throwUninitializedPropertyAccessException throws; the following throw null makes sure
        // this branch can never fall through even if it returned.
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        // The strip wraps its content width inside the scroll view, so a long chip list scrolls
        // sideways instead of squeezing the chips.
        scroll.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getRowHeight()));
        LinearLayout linearLayout2 = this.root;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // The scroll view spans the full width, with the same orientation-dependent height as the
        // strip inside it.
        linearLayout2.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getRowHeight()));
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        this.keyboardRows = container;
        LinearLayout linearLayout3 = this.root;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // Key rows take the full width and only as much height as the rows need.
        linearLayout3.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Order matters: composition is cleared, the mode is taken from the editor, and auto shift
        // reads that mode. The key rows then read both mode and shift, and the strip and insets
        // follow the rebuilt rows.
        resetComposition();
        applyInputType(getCurrentInputEditorInfo());
        updateAutoShift();
        rebuildKeyboardRows();
        refreshSuggestionRow();
        refreshWindowInsets();
        LinearLayout linearLayout4 = this.root;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        return linearLayout4;
    }

    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        LinearLayout linearLayout = this.suggestionRow;
        // May run before the input view exists, so a null strip simply skips the update.
        if (linearLayout != null) {
            // Posting runs KeyboardActionRunnable code 0 after the current event has finished
            // rather than inside the selection callback.
            linearLayout.post(new KeyboardActionRunnable(this, 0));
        }
    }

    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Drops any composition left over without committing it; onFinishInputView is where
        // leftover text is committed.
        resetComposition();
        loadSettings();
        applyInputType(info);
        // Forced to OFF first because updateAutoShift leaves a LOCKED state untouched, so caps
        // lock never carries over into a new field.
        this.shiftState = ShiftState.OFF;
        updateAutoShift();
        // On the first start the rows may not exist yet; onCreateInputView then builds them with
        // the same steps.
        if (this.keyboardRows != null) {
            applyWindowStyle();
            rebuildKeyboardRows();
            refreshSuggestionRow();
            refreshWindowInsets();
        }
    }

    @Override
    public final void onWindowShown() {
        super.onWindowShown();
        // Each time the window appears the style is reapplied and a fresh inset measurement is
        // posted.
        applyWindowStyle();
        refreshWindowInsets();
    }

    @Override
    public final void onFinishInputView(boolean finishingInput) {
        // Stops any repeating key task so it cannot keep typing into a field that is closing.
        cancelPendingRunnable();
        // Commits a pending hiragana composition so the text stays in the editor instead of being
        // left as a composing region.
        commitComposition();
        PopupWindow popupWindow = this.keyPreviewPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        PopupWindow popupWindow2 = this.alternativesPopup;
        if (popupWindow2 != null) {
            popupWindow2.dismiss();
        }
        PopupWindow popupWindow3 = this.languagePopup;
        if (popupWindow3 != null) {
            popupWindow3.dismiss();
        }
        // The superclass is called only after local cleanup is done.
        super.onFinishInputView(finishingInput);
    }

    @Override
    public final void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        String targetLayout = null;
        // A null subtype or a subtype without a language tag becomes "", which matches no prefix
        // and leaves the layout unchanged.
        String lang = (newSubtype != null ? newSubtype.getLanguageTag() : null);
        if (lang == null) {
            lang = "";
        }
        // Matched by prefix on the lowercased tag: "ja-JP" selects hiragana, "tr-TR" selects
        // turkish and "en-US" selects qwerty; any other language keeps the current layout.
        String lower = lang.toLowerCase(Locale.ROOT);
        if (lower.startsWith("tr")) {
            targetLayout = "turkish";
        } else if (lower.startsWith("ja")) {
            targetLayout = "hiragana";
        } else if (lower.startsWith("en")) {
            targetLayout = "qwerty";
        }
        // setLayout is skipped when the layout is already active, avoiding a preference write and
        // a full rebuild.
        if (targetLayout != null && !targetLayout.equals(this.layoutName)) {
            setLayout(targetLayout);
        }
    }

    @Override
    public final void onDestroy() {
        // Same cleanup as onFinishInputView except that no composition is committed.
        cancelPendingRunnable();
        PopupWindow popupWindow = this.keyPreviewPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        PopupWindow popupWindow2 = this.alternativesPopup;
        if (popupWindow2 != null) {
            popupWindow2.dismiss();
        }
        PopupWindow popupWindow3 = this.languagePopup;
        if (popupWindow3 != null) {
            popupWindow3.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onEvaluateFullscreenMode() {
        // Never enters fullscreen extract mode, whatever the orientation or field.
        return false;
    }

    public final void loadSettings() {
        String layout = null;
        SharedPreferences prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        // A saved name outside supportedLayouts, or a null value, falls back to qwerty; a stored
        // "greek", for example, becomes qwerty.
        String saved = prefs.getString("keyboardLayout", "qwerty");
        if (saved == null) {
            saved = "qwerty";
        }
        if (supportedLayouts.contains(saved)) {
            layout = saved;
        }
        this.layoutName = layout != null ? layout : "qwerty";
        // Cleared before parsing, so a reload never keeps stale snippets.
        this.clips.clear();
        try {
            // SnippetStorage.load must return JSON array text; any parse or read exception is
            // caught below and leaves the list empty rather than partly filled.
            JSONArray array = new JSONArray(SnippetStorage.load(this));
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Non-object entries are skipped by optJSONObject returning null.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    String optString = item.optString("keyword");
                    // Only the keyword is trimmed; the text is kept exactly as stored, whitespace
                    // included.
                    String keyword = StringsKt.trim(optString).toString();
                    String text = item.optString("text");
                    // Entries whose trimmed keyword or whose text is empty are dropped, so every
                    // kept snippet can match and has something to insert.
                    if (keyword.length() != 0 && text.length() != 0) {
                        this.clips.add(new SavedSnippet(keyword, text));
                    }
                }
            }
            // A list of zero or one entries is already in order, so sorting is skipped.
            if (this.clips.size() > 1) {
                Collections.sort(this.clips, new SortComparator(0));
            }
        } catch (Exception e) {
            this.clips.clear();
        }
    }

    public final boolean isPasswordField() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo == null) return false;
        // Masks the variation bits and compares them with four fixed values; the number password
        // variation is the URI variation's value in text fields, so it counts only in number
        // fields. With no editor the answer is false. A true result turns off snippet scanning,
        // learning and the double-space period.
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD || (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER);
    }

    public final boolean isEmailOrUrlField() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // With no editor the type is 0, which matches nothing.
        int variation = (editorInfo != null ? editorInfo.inputType : 0) & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI;
    }

    public final void applyInputType(EditorInfo info) {
        KeyboardMode mode;
        // Masks the type class; a null editor counts as plain text and gets the letter keys.
        int typeClass = (info != null ? info.inputType : InputType.TYPE_CLASS_TEXT) & InputType.TYPE_MASK_CLASS;
        // Number and date-and-time fields both get the number pad, phone fields get the phone
        // pad, and every other class gets letters.
        if (typeClass == InputType.TYPE_CLASS_NUMBER) {
            mode = KeyboardMode.NUMBER_PAD;
        } else if (typeClass == InputType.TYPE_CLASS_PHONE) {
            mode = KeyboardMode.PHONE_PAD;
        } else if (typeClass != InputType.TYPE_CLASS_DATETIME) {
            mode = KeyboardMode.LETTERS;
        } else {
            mode = KeyboardMode.NUMBER_PAD;
        }
        this.keyboardMode = mode;
    }

    public final void handleCharInput(String text) {
        // Only a single character typed on the letter keys in the hiragana layout can start or
        // extend a composition; digits, symbols and multi-character keys take the paths below.
        if (Intrinsics.areEqual(this.layoutName, "hiragana") && this.keyboardMode == KeyboardMode.LETTERS && text.length() == 1) {
            Locale locale = Locale.ROOT;
            String lower = text.toLowerCase(locale);
            if (lower.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            char first = lower.charAt(0);
            // '{' is the code point right after 'z', so this accepts exactly 'a' to 'z' after
            // lowercasing.
            if ('a' <= first && first < '{') {
                // Once a candidate has been picked, the next letter commits it first, so the new
                // letters start a fresh composition instead of extending the old one.
                if (this.composingCandidate != null) {
                    commitComposition();
                }
                // Letters are stored lowercase whatever the shift state; a buffer "k" plus a typed
                // "A" becomes "ka".
                this.inputBuffer = this.inputBuffer + text.toLowerCase(locale);
                // Typing again cancels any candidate choice so the preview of the buffer is shown
                // again.
                this.composingCandidate = null;
                this.candidateIndex = -1;
                updateComposition(this);
                return;
            }
        }
        if (Intrinsics.areEqual(this.layoutName, "hiragana")) {
            // Any pending composition is committed before the character, so the earlier kana stays
            // ahead of the new punctuation in the text.
            commitComposition();
            // Latin punctuation becomes its Japanese full-width form.
            if (text.equals("!")) {
                text = "\uff01";
            } else if (text.equals(",")) {
                text = "\u3001";
            } else if (text.equals(".")) {
                text = "\u3002";
            } else if (text.equals("?")) {
                text = "\uff1f";
            }
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null) {
                // A cursor position of 1 leaves the cursor right after the inserted text; with no
                // connection nothing is typed.
                inputConnection.commitText(text, 1);
            }
            LinearLayout linearLayout = this.suggestionRow;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                throw null;
            }
            // Code 3 is posted after every direct commit, in the hiragana layout and below alike.
            linearLayout.post(new KeyboardActionRunnable(this, 3));
            return;
        }
        InputConnection inputConnection2 = getCurrentInputConnection();
        if (inputConnection2 != null) {
            inputConnection2.commitText(text, 1);
        }
        LinearLayout linearLayout2 = this.suggestionRow;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        linearLayout2.post(new KeyboardActionRunnable(this, 3));
    }

    public final void handleBackspace() {
        if (Intrinsics.areEqual(this.layoutName, "hiragana") && hasComposition()) {
            // In a composition the first backspace only drops a picked candidate and shows the raw
            // preview again, without deleting any letter.
            if (this.composingCandidate != null) {
                this.composingCandidate = null;
                this.candidateIndex = -1;
                updateComposition(this);
                return;
            }
            // Later backspaces remove one romaji letter; when the buffer becomes empty,
            // updateComposition finishes the composing region and clears all composition state.
            if (this.inputBuffer.length() > 0) {
                this.inputBuffer = StringsKt.dropLast(this.inputBuffer, 1);
                updateComposition(this);
                return;
            }
        }
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }
        // Deletes one code point before the cursor, so a character stored as a surrogate pair is
        // removed whole in a single press.
        inputConnection.deleteSurroundingTextInCodePoints(1, 0);
    }

    public final void handleSpace() {
        if (Intrinsics.areEqual(this.layoutName, "hiragana") && hasComposition()) {
            InputConnection inputConnection = getCurrentInputConnection();
            // With no connection or an empty buffer the press is used up and does nothing, not
            // even insert a space, while a composition exists.
            if (inputConnection != null && this.inputBuffer.length() != 0) {
                // Flag true yields the full conversion; only a conversion reported complete gets
                // segmented and ordered by learned usage, while an incomplete one offers just the
                // raw kana.
                Conversion conversion = RomajiConverter.toKana(this.inputBuffer, true);
                String kana = conversion.text;
                this.convertedInput = kana;
                List<String> list;
                if (conversion.isAllKana()) {
                    String converted = this.convertedInput;
                    list = loadLearnedCandidates(converted, WordSegmenter.segment(converted));
                } else {
                    list = CollectionsKt.listOf(kana);
                }
                this.candidates = list;
                // The fallback guarantees at least one candidate, so the modulo below never
                // divides by zero.
                if (list.isEmpty()) {
                    this.candidates = CollectionsKt.listOf(kana);
                }
                // Cycles through the list: with three candidates repeated presses move the index
                // -1, 0, 1, 2, 0. The list is rebuilt on every press, so the index applies to the
                // newest ordering.
                this.candidateIndex = (this.candidateIndex + 1) % this.candidates.size();
                this.composingCandidate = this.candidates.get(this.candidateIndex);
                // Shows the picked candidate as composing text, replacing the preview; nothing is
                // committed until commitComposition.
                inputConnection.setComposingText(this.composingCandidate, 1);
                refreshSuggestionRow();
            }
            return;
        }
        InputConnection inputConnection2 = getCurrentInputConnection();
        if (inputConnection2 != null) {
            long now = SystemClock.uptimeMillis();
            // Three characters are enough to see a trailing space and the character before it.
            CharSequence text = inputConnection2.getTextBeforeCursor(3, 0);
            Character charToDot = null;
            String before = text != null ? text.toString() : null;
            if (before == null) {
                before = "";
            }
            // A second space shortly after a word turns into ". ".
            if (!isEmailOrUrlField() && !isPasswordField() && now - this.lastSpaceTime <= 500L && StringsKt.endsWith(before, " ", false)) {
                String trimmedBeforeCursor = StringsKt.dropLast(before, 1);
                if (trimmedBeforeCursor.length() != 0) {
                    charToDot = trimmedBeforeCursor.charAt(trimmedBeforeCursor.length() - 1);
                }
                if (charToDot != null && Character.isLetterOrDigit(charToDot.charValue())) {
                    // Removes the first space so the period lands directly after the word.
                    inputConnection2.deleteSurroundingText(1, 0);
                    inputConnection2.commitText(". ", 1);
                    // After an inserted period the next letter is capitalised unless caps lock is
                    // on; the rows are rebuilt so the key labels show the new case.
                    if (this.shiftState != ShiftState.LOCKED) {
                        this.shiftState = ShiftState.ON;
                        rebuildKeyboardRows();
                    }
                } else {
                    inputConnection2.commitText(" ", 1);
                }
            } else {
                inputConnection2.commitText(" ", 1);
            }
            // Updated on every plain-layout space, so the 500 ms window is always measured from
            // the latest space.
            this.lastSpaceTime = now;
            refreshSuggestionRow();
        }
    }

    public static void updateComposition(GarleMexKeyboardService service) {
        // An empty buffer ends the composition: the composing text is replaced by nothing, the
        // composing region is finished, all composition state is reset and code 1 is posted.
        if (service.inputBuffer.length() == 0) {
            InputConnection inputConnection = service.getCurrentInputConnection();
            if (inputConnection != null) {
                inputConnection.setComposingText("", 1);
                inputConnection.finishComposingText();
            }
            service.resetComposition();
            LinearLayout linearLayout = service.suggestionRow;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                throw null;
            }
            linearLayout.post(new KeyboardActionRunnable(service, 1));
            return;
        }
        // Two conversions run: flag false gives the preview shown while typing, and flag true
        // gives convertedInput, which drives the candidates and the learning key.
        String preview = RomajiConverter.toKana(service.inputBuffer, false).text;
        Conversion conversion = RomajiConverter.toKana(service.inputBuffer, true);
        service.convertedInput = conversion.text;
        List<String> list;
        // A complete conversion gets the learned candidate list; otherwise the preview is the only
        // candidate.
        if (conversion.isAllKana()) {
            String converted = service.convertedInput;
            list = service.loadLearnedCandidates(converted, WordSegmenter.segment(converted));
        } else {
            list = CollectionsKt.listOf(preview);
        }
        service.candidates = list;
        InputConnection inputConnection = service.getCurrentInputConnection();
        if (inputConnection != null) {
            String selected = service.composingCandidate;
            // A picked candidate stays on screen; without one the editor shows the preview of the
            // raw letters.
            inputConnection.setComposingText(selected != null ? selected : preview, 1);
        }
        LinearLayout linearLayout = service.suggestionRow;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        // Code 2 is posted so the strip is updated after the current key event.
        linearLayout.post(new KeyboardActionRunnable(service, 2));
    }

    public final ArrayList<String> loadLearnedCandidates(String kana, List segmentation) {
        // Reads the same learning file that commitComposition writes, so counts from earlier
        // commits decide the order here.
        SharedPreferences prefs = getSharedPreferences("garlemex_japanese_learning", MODE_PRIVATE);
        // Wraps the segmentation in an IndexingIterable through ServiceAction(5, segmentation);
        // the indexed items are then sorted by TieBreakComparator around a UsageCountComparator
        // built from the learning preferences and the kana.
        IndexingIterable indexed = new IndexingIterable(new ServiceAction(5, segmentation));
        UsageCountComparator score = new UsageCountComparator(prefs, this, kana);
        Iterable sorted = CollectionsKt.sortedWith(indexed, new TieBreakComparator(score));
        // The entries that sortedWith returns for that comparator are unwrapped to their String
        // values; the result can be empty, which both callers handle by falling back to a single
        // candidate.
        ArrayList<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (IndexedValue entry : (Iterable<IndexedValue>) sorted) {
            result.add((String) entry.getValue());
        }
        return result;
    }

    public static String learningKey(String conversion, String selected) {
        // Joins the plain conversion and the chosen candidate with one separator character:
        // conversion "X" and candidate "Y" give "X", the separator, then "Y". It is the key
        // counted in the learning preferences.
        return conversion + "\u241f" + selected;
    }

    public final boolean hasComposition() {
        // True when raw letters are pending or a candidate is picked; the hiragana branches of
        // typing, backspace, space and the suggestion strip all depend on it.
        return this.inputBuffer.length() > 0 || this.composingCandidate != null;
    }

    public final void commitComposition() {
        if (hasComposition()) {
            String text = this.composingCandidate;
            // Without a picked candidate, the full conversion of the raw letters is what gets
            // committed.
            if (text == null) {
                text = RomajiConverter.toKana(this.inputBuffer, true).text;
            }
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null) {
                // Setting the composing text and then finishing it replaces whatever preview was
                // shown with the final text and fixes it in the editor.
                inputConnection.setComposingText(text, 1);
                inputConnection.finishComposingText();
            }
            String selected = this.composingCandidate;
            if (selected != null) {
                String conversionKey = this.convertedInput;
                // Learning only counts an explicit pick that differs from the plain conversion,
                // and never in a password field; picking the default conversion teaches nothing.
                if (conversionKey.length() != 0 && !selected.equals(conversionKey) && !isPasswordField()) {
                    SharedPreferences prefs = getSharedPreferences("garlemex_japanese_learning", MODE_PRIVATE);
                    String key = learningKey(conversionKey, selected);
                    // Counts are capped at 10000, so a key reaches at most 10000 however often the
                    // same choice is made.
                    int current = prefs.getInt(key, 0) + 1;
                    if (current > 10000) {
                        current = 10000;
                    }
                    // apply() writes in the background and does not report failures.
                    prefs.edit().putInt(key, current).apply();
                }
            }
            // Runs only when a composition existed; with nothing pending the whole method does
            // nothing.
            resetComposition();
        }
    }

    public final void resetComposition() {
        // All five composition fields are cleared together; every path that clears
        // composingCandidate also sets candidateIndex to -1, so the next space starts at the first
        // candidate.
        this.inputBuffer = "";
        this.convertedInput = "";
        this.candidates = CollectionsKt.emptyList();
        this.candidateIndex = -1;
        this.composingCandidate = null;
    }

    public final void sendKeyPress(int keyCode) {
        // Commits any composition first, so the key event acts after the committed text rather
        // than inside a composing region.
        commitComposition();
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // A key down and then a key up, so the editor sees one complete press; the connection
            // is fetched again for each event.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            inputConnection.sendKeyEvent(keyEvent);
        }
        InputConnection inputConnection2 = getCurrentInputConnection();
        if (inputConnection2 != null) {
            KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            inputConnection2.sendKeyEvent(keyEvent2);
        }
    }

    public final LinearLayout createKeyRow(List<KeySpec> specs, boolean padEdges, int horizontalPadding) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The keys are centred; the padding is the same on both sides.
        row.setGravity(Gravity.CENTER);
        row.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        int direction = View.LAYOUT_DIRECTION_LTR;
        // Right-to-left direction is used only for letter keys while layoutName is "arabic"; all
        // other rows stay left to right.
        if (this.keyboardMode == KeyboardMode.LETTERS && Intrinsics.areEqual(this.layoutName, "arabic")) {
            direction = View.LAYOUT_DIRECTION_RTL;
        }
        row.setLayoutDirection(direction);
        for (KeySpec spec : specs) {
            TextView key = new TextView(this);
            String label = spec.label;
            boolean accent = spec.special;
            key.setText(label);
            key.setGravity(Gravity.CENTER);
            key.setIncludeFontPadding(false);
            key.setAllCaps(false);
            key.setTextColor(Color.parseColor("#202124"));
            KeyAction action = spec.action;
            // Text size in sp: SPACE is 13, other non-TEXT actions 16, a TEXT label of several
            // code points 18 and a single code point 22; "ab" is therefore 18 and "a" 22.
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, action == KeyAction.SPACE ? 13.0f
                    : action != KeyAction.TEXT ? 16.0f : label.codePointCount(0, label.length()) > 1 ? 18.0f : 22.0f);
            key.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            // Accent keys get a darker fill and no elevation, so they look flat next to the raised
            // white keys.
            key.setBackground(strokedBackground(accent ? "#D2D7DF" : "#FFFFFF"));
            key.setElevation(accent ? dpToPx(0) : dpToPx(1));
            key.setContentDescription(label);
            // Special keys are picked by their KeyAction; all others type text.
            // BACKSPACE only gets a repeating touch listener (mode 1), LANGUAGE gets click,
            // language long-press and a repeating touch listener (mode 0), and SPACE gets a
            // cursor swipe listener.
            if (action == KeyAction.BACKSPACE) {
                key.setOnTouchListener(new KeyRepeatTouchListener(key, this, 1));
            } else if (action == KeyAction.LANGUAGE) {
                key.setOnClickListener(new LayoutCycleClickListener(this, key));
                key.setOnLongClickListener(new LanguagePickerLongClickListener(this, key));
                key.setOnTouchListener(new KeyRepeatTouchListener(key, this, 0));
            } else if (action == KeyAction.SPACE) {
                key.setOnTouchListener(new CursorSwipeTouchListener(new Ref.FloatRef(), new Ref.IntRef(), new Ref.BooleanRef(), key, this));
            } else {
                // Every other action gets a click listener and a touch listener; a long-press
                // listener is added only when the spec has alternatives.
                key.setOnClickListener(new KeyClickListener(this, key, spec, 2));
                key.setOnTouchListener(new KeyTouchListener(key, spec, this));
                if (!spec.alternatives.isEmpty()) {
                    key.setOnLongClickListener(new AlternativesLongClickListener(key, spec, this));
                }
            }
            // Orientation is read each time a row is built, so rows keep their height until the
            // next rebuild.
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int height;
            // Portrait keys are always 52 dp tall; in landscape padEdges rows use 44 dp and the
            // others 42 dp.
            if (padEdges) {
                height = dpToPx(landscape ? 44 : 52);
            } else {
                height = dpToPx(landscape ? 42 : 52);
            }
            // Zero width with a weight makes the row share its width by weight, so a 4.1 space key
            // is about three times as wide as a 1.35 key.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, spec.weight);
            params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            row.addView(key, params);
        }
        return row;
    }

    public final TextView createSuggestionChip(String label, Function0 onClick) {
        // A single-line chip with white text on a filled rounded background of radius 18 dp.
        TextView chip = new TextView(this);
        chip.setText(label);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setIncludeFontPadding(false);
        chip.setMaxLines(1);
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        chip.setPadding(dpToPx(14), 0, dpToPx(14), 0);
        chip.setBackground(roundedBackground("#4F46E5", 18));
        // The callback is wrapped in KeyClickListener mode 0; the icon buttons below use mode 1.
        chip.setOnClickListener(new KeyClickListener(this, chip, onClick, 0));
        // Width wraps the label and height is fixed at 38 dp, so long labels widen the chip and
        // the strip scrolls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(38));
        params.setMargins(dpToPx(3), dpToPx(4), dpToPx(5), dpToPx(4));
        chip.setLayoutParams(params);
        return chip;
    }

    public final TextView createIconButton(String symbol, Function0 onClick) {
        TextView textView = new TextView(this);
        textView.setText(symbol);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(Color.parseColor("#5F6368"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        // A fully transparent fill (alpha 0) keeps the rounded shape without a visible background.
        textView.setBackground(roundedBackground("#00000000", 20));
        textView.setOnClickListener(new KeyClickListener(this, textView, onClick, 1));
        // Fixed 44 by 42 dp regardless of the label.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(44), dpToPx(42));
        params.setMargins(dpToPx(1), dpToPx(3), dpToPx(1), dpToPx(3));
        textView.setLayoutParams(params);
        return textView;
    }

    public final TextView createInfoLabel(String text) {
        // A plain label with no click listener, as tall as the strip.
        TextView label = new TextView(this);
        label.setText(text);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setIncludeFontPadding(false);
        label.setMaxLines(1);
        label.setTextColor(Color.parseColor("#5F6368"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        label.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getRowHeight()));
        return label;
    }

    public final int getRowHeight() {
        // 44 dp in landscape, 48 dp in portrait.
        return dpToPx(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 44 : 48);
    }

    public final int dpToPx(int value) {
        // The result is truncated, not rounded: 3 dp at density 2.75 is 8.25, giving 8 px, and 1
        // dp at density 0.75 gives 0.
        return (int) (((float) value) * getResources().getDisplayMetrics().density);
    }

    public final GradientDrawable strokedBackground(String color) {
        // Every key shares a 6 dp corner radius and a 1 dp grey border.
        GradientDrawable background = roundedBackground(color, 6);
        background.setStroke(dpToPx(1), Color.parseColor("#DADCE0"));
        return background;
    }

    public final GradientDrawable roundedBackground(String color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        // A rectangle whose corners the dp radius rounds; Color.parseColor throws
        // IllegalArgumentException for an invalid color string.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(radiusDp));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    public final void rebuildKeyboardRows() {
        LinearLayout rows = this.keyboardRows;
        // Does nothing before onCreateInputView has created the container.
        if (rows == null) {
            return;
        }
        // All rows are rebuilt from scratch, so the current mode, layout and shift state are read
        // again on every call.
        rows.removeAllViews();
        KeyAction symbolsOne = KeyAction.SYMBOLS_ONE;
        KeyAction space = KeyAction.SPACE;
        KeyAction enter = KeyAction.ENTER;
        KeyAction language = KeyAction.LANGUAGE;
        KeyAction backspace = KeyAction.BACKSPACE;
        KeyAction letters = KeyAction.LETTERS;
        switch (this.keyboardMode) {
            case LETTERS: {
                List layoutRows;
                // Each fillChars call appends the character at the index and returns the next index.
                switch (this.layoutName) {
                    case "spanish": {
                        // Spanish and portuguese keep the qwerty outer rows but use a fixed
                        // ten-key middle row with their own last letter.
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        List secondRow = CollectionsKt.listOf(new String[]{"a", "s", "d", "f", "g", "h", "j", "k", "l", "\u00f1"});
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "arabic":
                        // The layouts given as literal lists have their own row lengths, e.g.
                        // turkish has 12, 11 and 9 keys.
                        layoutRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"\u0636", "\u0635", "\u062b", "\u0642", "\u0641",
                                "\u063a", "\u0639", "\u0647", "\u062e", "\u062d", "\u062c", "\u062f"}),
                                CollectionsKt.listOf(new String[]{"\u0634", "\u0633", "\u064a", "\u0628", "\u0644", "\u0627", "\u062a",
                                "\u0646", "\u0645", "\u0643", "\u0637"}),
                                CollectionsKt.listOf(new String[]{"\u0626", "\u0621", "\u0624", "\u0631", "\u0649", "\u0629", "\u0648",
                                "\u0632", "\u0638"})});
                        break;
                    case "azerty": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("azertyuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qsdfghjklm", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(6);
                        for (int index = 0; index < 6; index = CharRowFiller.fillChars("wxcvbn", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "hiragana": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(9);
                        for (int index = 0; index < 9; index = CharRowFiller.fillChars("asdfghjkl", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "turkish":
                        layoutRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"q", "w", "e", "r", "t", "y", "u", "\u0131", "o", "p",
                                "\u011f", "\u00fc"}),
                                CollectionsKt.listOf(new String[]{"a", "s", "d", "f", "g", "h", "j", "k", "l", "\u015f", "i"}),
                                CollectionsKt.listOf(new String[]{"z", "x", "c", "v", "b", "n", "m", "\u00f6", "\u00e7"})});
                        break;
                    case "qwertz": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertzuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(9);
                        for (int index = 0; index < 9; index = CharRowFiller.fillChars("asdfghjkl", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("yxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "cyrillic":
                        layoutRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"\u0439", "\u0446", "\u0443", "\u043a", "\u0435",
                                "\u043d", "\u0433", "\u0448", "\u0449", "\u0437", "\u0445"}),
                                CollectionsKt.listOf(new String[]{"\u0444", "\u044b", "\u0432", "\u0430", "\u043f", "\u0440", "\u043e",
                                "\u043b", "\u0434", "\u0436", "\u044d"}),
                                CollectionsKt.listOf(new String[]{"\u044f", "\u0447", "\u0441", "\u043c", "\u0438", "\u0442", "\u044c",
                                "\u0431", "\u044e"})});
                        break;
                    case "dutch": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(9);
                        for (int index = 0; index < 9; index = CharRowFiller.fillChars("asdfghjkl", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "greek":
                        layoutRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"\u03c2", "\u03b5", "\u03c1", "\u03c4", "\u03c5",
                                "\u03b8", "\u03b9", "\u03bf", "\u03c0"}),
                                CollectionsKt.listOf(new String[]{"\u03b1", "\u03c3", "\u03b4", "\u03c6", "\u03b3", "\u03b7", "\u03be",
                                "\u03ba", "\u03bb"}),
                                CollectionsKt.listOf(new String[]{"\u03b6", "\u03c7", "\u03c8", "\u03c9", "\u03b2", "\u03bd", "\u03bc"})});
                        break;
                    case "portuguese": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        List secondRow = CollectionsKt.listOf(new String[]{"a", "s", "d", "f", "g", "h", "j", "k", "l", "\u00e7"});
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    case "italian": {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(9);
                        for (int index = 0; index < 9; index = CharRowFiller.fillChars("asdfghjkl", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                    default: {
                        ArrayList firstRow = new ArrayList<>(10);
                        for (int index = 0; index < 10; index = CharRowFiller.fillChars("qwertyuiop", index, firstRow, index, 1)) {
                        }
                        ArrayList secondRow = new ArrayList<>(9);
                        for (int index = 0; index < 9; index = CharRowFiller.fillChars("asdfghjkl", index, secondRow, index, 1)) {
                        }
                        ArrayList thirdRow = new ArrayList<>(7);
                        for (int index = 0; index < 7; index = CharRowFiller.fillChars("zxcvbnm", index, thirdRow, index, 1)) {
                        }
                        layoutRows = CollectionsKt.listOf(new List[]{firstRow, secondRow, thirdRow});
                        break;
                    }
                }
                // Each letter goes through createLetterKey, which applies the shift case and
                // attaches long-press alternatives.
                Iterable firstLetters = (Iterable) layoutRows.get(0);
                ArrayList<KeySpec> firstKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(firstLetters, 10));
                for (String letter : (Iterable<String>) firstLetters) {
                    firstKeys.add(createLetterKey(letter));
                }
                // Mask 6 sets both bits, so createKeyRow gets padEdges false and no side padding.
                rows.addView(buildKeyRow(this, firstKeys, 0, 6));
                Iterable secondLetters = (Iterable) layoutRows.get(1);
                ArrayList<KeySpec> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(secondLetters, 10));
                for (String letter : (Iterable<String>) secondLetters) {
                    keys.add(createLetterKey(letter));
                }
                // A middle row of at most ten keys is inset 15 dp each side; qwerty's nine keys
                // are inset, while turkish's eleven use the full width. Mask 2 keeps that padding.
                rows.addView(buildKeyRow(this, keys, ((List) layoutRows.get(1)).size() <= 10 ? dpToPx(15) : 0, 2));
                List bottomKeys = CollectionsKt.createListBuilder(10);
                // One shift label serves OFF and ON, the locked label LOCKED, and any other value
                // throws NoWhenBranchMatchedException.
                ShiftState shift = this.shiftState;
                String shiftLabel = "\u21e7";
                if (shift != ShiftState.OFF && shift != ShiftState.ON) {
                    if (shift != ShiftState.LOCKED) {
                        throw new NoWhenBranchMatchedException();
                    }
                    shiftLabel = "\u21ea";
                }
                // The third row is shift, the letters of the third layout row, then backspace.
                bottomKeys.add(new KeySpec(shiftLabel, KeyAction.SHIFT, null, 1.35f, null, 36));
                Iterable rowThreeLetters = (Iterable) layoutRows.get(2);
                ArrayList<KeySpec> letterKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rowThreeLetters, 10));
                for (String letter : (Iterable<String>) rowThreeLetters) {
                    letterKeys.add(createLetterKey(letter));
                }
                bottomKeys.addAll(letterKeys);
                bottomKeys.add(new KeySpec("\u232b", backspace, null, 1.35f, null, 36));
                List builtKeys = CollectionsKt.build(bottomKeys);
                rows.addView(buildKeyRow(this, builtKeys, 0, 6));
                EditorInfo inputInfo = getCurrentInputEditorInfo();
                // The left punctuation key follows the field: the URI variation gives "/", the email
                // variations give "@", and otherwise a comma, in its full-width form in hiragana.
                // With no editor the variation is 0, giving the comma.
                int inputType = (inputInfo != null ? inputInfo.inputType : 0) & InputType.TYPE_MASK_VARIATION;
                String actionLabel = inputType != InputType.TYPE_TEXT_VARIATION_URI
                        ? inputType != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && inputType != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                                ? Intrinsics.areEqual(this.layoutName, "hiragana") ? "\u3001" : ","
                                : "@"
                        : "/";
                // The right key is a period, or its Japanese form in hiragana.
                String secondaryActionLabel = Intrinsics.areEqual(this.layoutName, "hiragana") ? "\u3002" : ".";
                // Mask 4 keeps padEdges true and drops side padding; the space key, labelled with
                // the language name, takes the largest weight at 4.1.
                rows.addView(buildKeyRow(this, CollectionsKt.listOf(new KeySpec[]{
                        new KeySpec("?123", symbolsOne, null, 1.35f, null, 36),
                        punctuationKey(actionLabel),
                        new KeySpec(getLanguageCode(), language, null, 1.05f, null, 36),
                        new KeySpec(getLanguageLabel(), space, null, 4.1f, null, 52),
                        punctuationKey(secondaryActionLabel),
                        new KeySpec(getEnterLabel(), enter, null, 1.35f, null, 36)}), 0, 4));
                break;
            }
            case SYMBOLS_ONE: {
                // First symbol page: digits, common symbols, then a page-two toggle with
                // punctuation and backspace, and the standard bottom row from addBottomRow.
                ArrayList<KeySpec> digitKeys = new ArrayList<>(10);
                for (int i = 0; i < 10; i++) {
                    digitKeys.add(makeSymbolKey(String.valueOf("1234567890".charAt(i))));
                }
                rows.addView(buildKeyRow(this, digitKeys, 0, 6));
                Iterable symbols = CollectionsKt.listOf(new String[]{"@", "#", "$", "_", "&", "-", "+", "(", ")", "/"});
                ArrayList<KeySpec> symbolKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(symbols, 10));
                for (String symbol : (Iterable<String>) symbols) {
                    symbolKeys.add(makeSymbolKey(symbol));
                }
                rows.addView(buildKeyRow(this, symbolKeys, 0, 6));
                List bottomSpecs = CollectionsKt.createListBuilder(10);
                bottomSpecs.add(new KeySpec("=\\<", KeyAction.SYMBOLS_TWO, null, 1.35f, null, 36));
                Iterable punctuation = CollectionsKt.listOf(new String[]{"*", "\"", "'", ":", ";", "!", "?"});
                ArrayList<KeySpec> punctuationKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(punctuation, 10));
                for (String symbol : (Iterable<String>) punctuation) {
                    punctuationKeys.add(makeSymbolKey(symbol));
                }
                bottomSpecs.addAll(punctuationKeys);
                bottomSpecs.add(new KeySpec("\u232b", backspace, null, 1.35f, null, 36));
                rows.addView(buildKeyRow(this, CollectionsKt.build(bottomSpecs), 0, 6));
                addBottomRow();
                break;
            }
            case SYMBOLS_TWO: {
                // Second symbol page: same shape as the first, with a key back to the first page
                // at the start of its third row.
                Iterable firstSymbols = CollectionsKt.listOf(new String[]{"~", "`", "|", "\u2022", "\u221a", "\u03c0", "\u00f7",
                        "\u00d7", "\u00b6", "\u2206"});
                ArrayList<KeySpec> firstKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(firstSymbols, 10));
                for (String symbol : (Iterable<String>) firstSymbols) {
                    firstKeys.add(makeSymbolKey(symbol));
                }
                rows.addView(buildKeyRow(this, firstKeys, 0, 6));
                Iterable secondSymbols = CollectionsKt.listOf(new String[]{"\u00a3", "\u00a2", "\u20ac", "\u00a5", "^", "\u00b0", "=",
                        "{", "}", "\\"});
                ArrayList<KeySpec> secondKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(secondSymbols, 10));
                for (String symbol : (Iterable<String>) secondSymbols) {
                    secondKeys.add(makeSymbolKey(symbol));
                }
                rows.addView(buildKeyRow(this, secondKeys, 0, 6));
                List bottomSpecs = CollectionsKt.createListBuilder(10);
                bottomSpecs.add(new KeySpec("?123", symbolsOne, null, 1.35f, null, 36));
                Iterable thirdSymbols = CollectionsKt.listOf(new String[]{"%", "\u00a9", "\u00ae", "\u2122", "\u2713", "[", "]"});
                ArrayList<KeySpec> thirdKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(thirdSymbols, 10));
                for (String symbol : (Iterable<String>) thirdSymbols) {
                    thirdKeys.add(makeSymbolKey(symbol));
                }
                bottomSpecs.addAll(thirdKeys);
                bottomSpecs.add(new KeySpec("\u232b", backspace, null, 1.35f, null, 36));
                rows.addView(buildKeyRow(this, CollectionsKt.build(bottomSpecs), 0, 6));
                addBottomRow();
                break;
            }
            case EMOJI: {
                // Three fixed emoji rows of eight keys each, each emoji being both label and typed
                // text, followed by a custom bottom row.
                Iterator emojiRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"\ud83d\ude00", "\ud83d\ude02",
                        "\ud83e\udd70", "\ud83d\ude0d", "\ud83d\ude0a", "\ud83d\ude0e", "\ud83e\udd14",
                        "\ud83d\ude2d"}),
                        CollectionsKt.listOf(new String[]{"\ud83d\udc4d", "\ud83d\udc4f", "\ud83d\ude4f", "\ud83d\udcaa",
                        "\u2764\ufe0f", "\ud83d\udd25", "\ud83c\udf89", "\u2705"}),
                        CollectionsKt.listOf(new String[]{"\ud83d\ude97", "\ud83c\udfe0", "\ud83d\udccd", "\ud83d\udcde",
                        "\u2709\ufe0f", "\ud83d\udcb0", "\u2b50", "\ud83c\udf0d"})}).iterator();
                while (emojiRows.hasNext()) {
                    Iterable emojiRow = (List) emojiRows.next();
                    ArrayList<KeySpec> emojiKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emojiRow, 10));
                    for (String emoji : (Iterable<String>) emojiRow) {
                        emojiKeys.add(new KeySpec(emoji, null, emoji, 1.0f, null, 50));
                    }
                    rows.addView(buildKeyRow(this, emojiKeys, 0, 6));
                }
                KeySpec fnSpec = new KeySpec("ABC", letters, null, 1.35f, null, 36);
                KeySpec arrowSpec = new KeySpec("\u2190", KeyAction.CURSOR_LEFT, null, 0.0f, null, 44);
                KeySpec languageSpec = new KeySpec(getLanguageCode(), language, null, 0.0f, null, 44);
                KeySpec spaceSpec = new KeySpec(getLanguageLabel(), space, null, 3.2f, null, 52);
                KeySpec backspaceSpec = new KeySpec("\u232b", backspace, null, 1.2f, null, 36);
                KeySpec enterSpec = new KeySpec(getEnterLabel(), enter, null, 1.35f, null, 36);
                rows.addView(buildKeyRow(this, CollectionsKt.listOf(new KeySpec[]{fnSpec, arrowSpec, languageSpec, spaceSpec, backspaceSpec, enterSpec}), 0, 4));
                break;
            }
            case NUMBER_PAD: {
                // Number pad: four rows of three keys with 28 dp side padding, then a bottom row
                // built directly by createKeyRow with padEdges true.
                Iterator numberRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"1", "2", "3"}),
                        CollectionsKt.listOf(new String[]{"4", "5", "6"}), CollectionsKt.listOf(new String[]{"7", "8", "9"}),
                        CollectionsKt.listOf(new String[]{"-", "0", "."})}).iterator();
                while (numberRows.hasNext()) {
                    Iterable numberRow = (List) numberRows.next();
                    ArrayList<KeySpec> numberKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numberRow, 10));
                    for (String number : (Iterable<String>) numberRow) {
                        numberKeys.add(new KeySpec(number, null, number, 1.0f, null, 50));
                    }
                    rows.addView(buildKeyRow(this, numberKeys, dpToPx(28), 2));
                }
                KeySpec abcSpec = new KeySpec("ABC", letters, null, 1.2f, null, 36);
                KeySpec languageSpec = new KeySpec(getLanguageCode(), language, null, 0.0f, null, 44);
                KeySpec backspaceSpec = new KeySpec("\u232b", backspace, null, 1.2f, null, 36);
                KeySpec enterSpec = new KeySpec(getEnterLabel(), enter, null, 1.2f, null, 36);
                rows.addView(createKeyRow(CollectionsKt.listOf(new KeySpec[]{abcSpec, languageSpec, backspaceSpec, enterSpec}), true, dpToPx(28)));
                break;
            }
            case PHONE_PAD: {
                // Phone pad: same shape as the number pad, with a different last row and a star
                // key in the bottom row.
                Iterator phoneRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"1", "2", "3"}),
                        CollectionsKt.listOf(new String[]{"4", "5", "6"}), CollectionsKt.listOf(new String[]{"7", "8", "9"}),
                        CollectionsKt.listOf(new String[]{"+", "0", "#"})}).iterator();
                while (phoneRows.hasNext()) {
                    Iterable phoneRow = (List) phoneRows.next();
                    ArrayList<KeySpec> phoneKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(phoneRow, 10));
                    for (String digit : (Iterable<String>) phoneRow) {
                        phoneKeys.add(new KeySpec(digit, null, digit, 1.0f, null, 50));
                    }
                    rows.addView(buildKeyRow(this, phoneKeys, dpToPx(28), 2));
                }
                KeySpec starSpec = new KeySpec("*", null, "*", 0.0f, null, 58);
                KeySpec languageSpec = new KeySpec(getLanguageCode(), language, null, 0.0f, null, 44);
                KeySpec backspaceSpec = new KeySpec("\u232b", backspace, null, 1.2f, null, 36);
                KeySpec enterSpec = new KeySpec(getEnterLabel(), enter, null, 1.2f, null, 36);
                rows.addView(createKeyRow(CollectionsKt.listOf(new KeySpec[]{starSpec, languageSpec, backspaceSpec, enterSpec}), true, dpToPx(28)));
                break;
            }
            default:
                // Any other mode is rejected instead of leaving the container empty.
                throw new NoWhenBranchMatchedException();
        }
        // Rows can change height, so a fresh inset measurement is posted after every rebuild.
        refreshWindowInsets();
    }

    // Bit 2 of mask selects the compact landscape key height, bit 4 drops the side padding.
    public static LinearLayout buildKeyRow(GarleMexKeyboardService service, List keys, int padding, int mask) {
        // mask 6 gives padEdges false and padding 0; mask 4 gives padEdges true and padding 0;
        // mask 2 gives padEdges false and keeps padding.
        return service.createKeyRow(keys, (mask & 2) == 0, (mask & 4) != 0 ? 0 : padding);
    }

    public static KeySpec makeSymbolKey(String label) {
        // The label is also passed as the third argument and the weight is 0.0, with no
        // alternatives.
        return new KeySpec(label, null, label, 0.0f, null, 58);
    }

    public static KeySpec punctuationKey(String label) {
        List alternatives;
        // Only four labels get long-press alternatives, each list starting with the label itself;
        // any other label gets the empty list, so createKeyRow attaches no long-press listener to
        // it.
        if (label.equals(",")) {
            alternatives = CollectionsKt.listOf(new String[]{",", "\u263a"});
        } else if (label.equals(".")) {
            alternatives = CollectionsKt.listOf(new String[]{".", "?", "!", "\u2026"});
        } else if (label.equals("\u3001")) {
            alternatives = CollectionsKt.listOf(new String[]{"\u3001", "\uff0c", "\u30fb"});
        } else if (label.equals("\u3002")) {
            alternatives = CollectionsKt.listOf(new String[]{"\u3002", "\uff1f", "\uff01", "\u2026"});
        } else {
            alternatives = CollectionsKt.emptyList();
        }
        return new KeySpec(label, null, label, 0.0f, alternatives, 26);
    }

    public final String getEnterLabel() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Masks the action bits; with no editor or a multi-line field, where Enter types a new line,
        // the value is no action and the default glyph is used. Go and next share one glyph, then
        // search, send and done each have their own.
        switch ((editorInfo != null && (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0 ? editorInfo.imeOptions
                : EditorInfo.IME_ACTION_NONE) & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                return "\u2192";
            case EditorInfo.IME_ACTION_SEARCH:
                return "\u2315";
            case EditorInfo.IME_ACTION_SEND:
                return "\u27a4";
            case EditorInfo.IME_ACTION_DONE:
                return "\u2713";
            default:
                return "\u21b5";
        }
    }

    public final String getLanguageCode() {
        // Short code shown on the language key; qwerty and any unlisted name fall to "EN".
        switch (this.layoutName) {
            case "azerty":
                return "FR";
            case "italian":
                return "IT";
            case "qwertz":
                return "DE";
            case "spanish":
                return "ES";
            case "portuguese":
                return "PT";
            case "turkish":
                return "TR";
            case "dutch":
                return "NL";
            case "cyrillic":
                return "RU";
            case "greek":
                return "EL";
            case "arabic":
                return "AR";
            case "hiragana":
                return "\u65e5\u672c";
            default:
                return "EN";
        }
    }

    public final String getLanguageLabel() {
        // Full language name used on the space bar and in the idle strip label; unlisted names
        // give "English".
        switch (this.layoutName) {
            case "azerty":
                return "Fran\u00e7ais";
            case "italian":
                return "Italiano";
            case "qwertz":
                return "Deutsch";
            case "spanish":
                return "Espa\u00f1ol";
            case "portuguese":
                return "Portugu\u00eas";
            case "turkish":
                return "T\u00fcrk\u00e7e";
            case "dutch":
                return "Nederlands";
            case "cyrillic":
                return "\u0420\u0443\u0441\u0441\u043a\u0438\u0439";
            case "greek":
                return "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac";
            case "arabic":
                return "\u0627\u0644\u0639\u0631\u0628\u064a\u0629";
            case "hiragana":
                return "\u65e5\u672c\u8a9e";
            default:
                return "English";
        }
    }

    public final KeySpec createLetterKey(String letter) {
        // The shown label, which is also the typed text, is uppercased whenever shift is not OFF.
        String shown = upperCaseForLocale(letter);
        List alternatives = CollectionsKt.createListBuilder(10);
        List none = CollectionsKt.emptyList();
        List accents = none;
        // Accent alternatives are offered only outside hiragana and only for the ten listed base
        // letters; e.g. "a" on qwerty gets seven accents and no digit.
        if (!Intrinsics.areEqual(this.layoutName, "hiragana")) {
            String lower = letter.toLowerCase(Locale.ROOT);
            if (lower.equals("a")) {
                accents = CollectionsKt.listOf(new String[]{"\u00e1", "\u00e0", "\u00e2", "\u00e4", "\u00e3", "\u00e5", "\u00e6"});
            } else if (lower.equals("c")) {
                accents = CollectionsKt.listOf(new String[]{"\u00e7", "\u0107", "\u010d"});
            } else if (lower.equals("e")) {
                accents = CollectionsKt.listOf(new String[]{"\u00e9", "\u00e8", "\u00ea", "\u00eb"});
            } else if (lower.equals("i")) {
                accents = CollectionsKt.listOf(new String[]{"\u00ed", "\u00ec", "\u00ee", "\u00ef", "\u0131"});
            } else if (lower.equals("s")) {
                accents = CollectionsKt.listOf(new String[]{"\u00df", "\u015f", "\u0161"});
            } else if (lower.equals("u")) {
                accents = CollectionsKt.listOf(new String[]{"\u00fa", "\u00f9", "\u00fb", "\u00fc"});
            } else if (lower.equals("n")) {
                accents = CollectionsKt.listOf(new String[]{"\u00f1", "\u0144"});
            } else if (lower.equals("o")) {
                accents = CollectionsKt.listOf(new String[]{"\u00f3", "\u00f2", "\u00f4", "\u00f6", "\u00f5",
                        "\u00f8", "\u0153"});
            } else if (lower.equals("y")) {
                accents = CollectionsKt.listOf(new String[]{"\u00fd", "\u00ff"});
            } else if (lower.equals("z")) {
                accents = CollectionsKt.listOf(new String[]{"\u017e", "\u017a", "\u017c"});
            }
        }
        alternatives.addAll(accents);
        // Top-row letters also offer the digit above them.
        if (SetsKt.setOf(new String[]{"qwerty", "hiragana", "qwertz", "azerty", "turkish", "spanish", "italian", "portuguese", "dutch"}).contains(this.layoutName)) {
            String name = this.layoutName;
            // The digit comes from the letter's position in its layout's top row, matched by
            // letter rather than by row: "q" at index 0 gives "1" and "p" at index 9 gives "0".
            // Turkish's second-row "i" matches index 7 of "qwertyuiop" and gets "8".
            String topRow = Intrinsics.areEqual(name, "azerty") ? "azertyuiop" : Intrinsics.areEqual(name, "qwertz") ? "qwertzuiop" : "qwertyuiop";
            String lowerLetter = letter.toLowerCase(Locale.ROOT);
            int index = topRow.indexOf(lowerLetter, 0);
            if (index >= 0 && index < 10) {
                String number;
                if (index == 9) {
                    number = "0";
                } else {
                    number = String.valueOf(index + 1);
                }
                none = CollectionsKt.listOf(number);
            }
        }
        alternatives.addAll(none);
        List built = CollectionsKt.build(alternatives);
        // Duplicates are removed while the first occurrence keeps its place, then a list of
        // that set is copied.
        Iterable distinct = CollectionsKt.toList(new LinkedHashSet<>(built));
        ArrayList<String> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(distinct, 10));
        for (String raw : (Iterable<String>) distinct) {
            // Only in hiragana are the alternatives uppercased with shift; in other layouts they
            // stay lowercase while the label changes case.
            if (Intrinsics.areEqual(this.layoutName, "hiragana") && this.shiftState != ShiftState.OFF) {
                raw = upperCaseForLocale(raw);
            }
            list.add(raw);
        }
        return new KeySpec(shown, null, shown, 0.0f, list, 26);
    }

    public final String upperCaseForLocale(String text) {
        Locale locale;
        // With shift OFF the text comes back unchanged.
        if (this.shiftState == ShiftState.OFF) {
            return text;
        }
        // A per-layout locale gives language-correct case mapping, e.g. Turkish "i" becomes the
        // dotted capital I. qwerty, hiragana and arabic use the device default locale.
        switch (this.layoutName) {
            case "azerty":
                locale = Locale.FRENCH;
                break;
            case "turkish":
                locale = new Locale("tr");
                break;
            case "spanish":
                locale = new Locale("es");
                break;
            case "italian":
                locale = Locale.ITALIAN;
                break;
            case "qwertz":
                locale = Locale.GERMAN;
                break;
            case "portuguese":
                locale = new Locale("pt");
                break;
            case "dutch":
                locale = new Locale("nl");
                break;
            case "cyrillic":
                locale = new Locale("ru");
                break;
            case "greek":
                locale = new Locale("el");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        return text.toUpperCase(locale);
    }

    public final void setLayout(String name) {
        // Unknown names are ignored completely: nothing is committed, saved or rebuilt.
        if (supportedLayouts.contains(name)) {
            // Leaving hiragana commits the composition first so no composing text is stranded in a
            // layout that cannot finish it.
            if (Intrinsics.areEqual(this.layoutName, "hiragana") && !Intrinsics.areEqual(name, "hiragana")) {
                commitComposition();
            }
            this.layoutName = name;
            SharedPreferences.Editor edit = getSharedPreferences(this.prefsName, MODE_PRIVATE).edit();
            edit.putString("keyboardLayout", this.layoutName).apply();
            // A new layout always starts on letter keys with shift OFF, and auto shift is then
            // worked out again.
            this.keyboardMode = KeyboardMode.LETTERS;
            this.shiftState = ShiftState.OFF;
            updateAutoShift();
            PopupWindow popupWindow = this.languagePopup;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Each rebuild is guarded because this can run before the input view exists, e.g. from
            // a subtype change.
            if (this.keyboardRows != null) {
                rebuildKeyboardRows();
            }
            if (this.suggestionRow != null) {
                refreshSuggestionRow();
            }
            if (this.root != null) {
                refreshWindowInsets();
            }
        }
    }

    public final void cycleLayout() {
        int index = layoutIds.indexOf(this.layoutName);
        // An unknown current name jumps to the first entry; otherwise the index wraps, so hiragana
        // at index 2 goes to (2 + 1) % 3 = 0, qwerty.
        String next = layoutIds.get(index < 0 ? 0 : (index + 1) % layoutIds.size());
        setLayout(next);
    }

    public final void addBottomRow() {
        LinearLayout linearLayout = this.keyboardRows;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("keyboardRows");
            throw null;
        }
        // This bottom row always uses the Latin comma and period, even in hiragana, unlike the
        // letter page's own bottom row. It uses mask 4, so there is no side padding.
        KeySpec abcSpec = new KeySpec("ABC", KeyAction.LETTERS, null, 1.35f, null, 36);
        KeySpec commaSpec = punctuationKey(",");
        KeySpec languageSpec = new KeySpec(getLanguageCode(), KeyAction.LANGUAGE, null, 1.05f, null, 36);
        KeySpec spaceSpec = new KeySpec(getLanguageLabel(), KeyAction.SPACE, null, 4.1f, null, 52);
        KeySpec periodSpec = punctuationKey(".");
        KeySpec enterSpec = new KeySpec(getEnterLabel(), KeyAction.ENTER, null, 1.35f, null, 36);
        linearLayout.addView(buildKeyRow(this, CollectionsKt.listOf(new KeySpec[]{abcSpec, commaSpec, languageSpec, spaceSpec, periodSpec, enterSpec}), 0, 4));
    }

    public final void applyWindowStyle() {
        // InputMethodService.getWindow returns the dialog hosting the keyboard; with no dialog or
        // window nothing is styled.
        Dialog dialog = getWindow();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The navigation bar and decor view use the same grey as the root background.
                String surfaceColor = "#E8EAED";
                window.setNavigationBarColor(Color.parseColor(surfaceColor));
                window.getDecorView().setBackgroundColor(Color.parseColor(surfaceColor));
                int sdk = Build.VERSION.SDK_INT;
                // From API 30 the window lays out behind the system bars and the navigation bar
                // gets dark buttons for the light keyboard; on API 26 to 29 the same flags are ORed
                // into the system UI visibility, which adds them but never clears any.
                if (sdk >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false);
                    WindowInsetsController insetsController = window.getInsetsController();
                    if (insetsController != null) {
                        int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                        insetsController.setSystemBarsAppearance(light, light);
                    }
                } else if (sdk >= Build.VERSION_CODES.O) {
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                // From API 29 no contrast scrim is laid over the navigation bar, so the colour
                // shows as set.
                if (sdk >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(false);
                }
            }
        }
    }

    public final void refreshWindowInsets() {
        applyWindowStyle();
        // Before the input view exists only the window styling is done.
        if (this.root == null) {
            return;
        }
        Dialog dialog = getWindow();
        Window window;
        View view;
        if (dialog != null && (window = dialog.getWindow()) != null) {
            view = window.getDecorView();
        } else {
            view = null;
        }
        LinearLayout linearLayout = this.root;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // Posted so that InsetsRefresher runs after the current layout pass; the decor view handed
        // to it may be null.
        linearLayout.post(new InsetsRefresher(this, view));
    }

    public final void addSuggestionActions(boolean showLanguageNext) {
        // The first button is optional: password fields pass false and skip it. The other four
        // buttons are always added in the same order, each with its own ServiceAction code.
        if (showLanguageNext) {
            LinearLayout linearLayout = this.suggestionRow;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                throw null;
            }
            linearLayout.addView(createIconButton("\u263a", new ServiceAction(0, this)));
        }
        LinearLayout linearLayout2 = this.suggestionRow;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        linearLayout2.addView(createIconButton("\u2328", new ServiceAction(1, this)));
        LinearLayout linearLayout3 = this.suggestionRow;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        linearLayout3.addView(createIconButton("\u2190", new ServiceAction(2, this)));
        LinearLayout linearLayout4 = this.suggestionRow;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        linearLayout4.addView(createIconButton("\u2192", new ServiceAction(3, this)));
        LinearLayout linearLayout5 = this.suggestionRow;
        if (linearLayout5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        linearLayout5.addView(createIconButton("\u2699", new ServiceAction(4, this)));
    }

    public final void refreshSuggestionRow() {
        LinearLayout linearLayout = this.suggestionRow;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
            throw null;
        }
        // The strip is always cleared and refilled; it shows one of three things, checked in this
        // order: password state, a hiragana composition, or snippet matches.
        linearLayout.removeAllViews();
        // In a password field no text before the cursor is read and no snippet is offered; only a
        // fixed label and the buttons are shown.
        if (isPasswordField()) {
            LinearLayout linearLayout2 = this.suggestionRow;
            if (linearLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                throw null;
            }
            linearLayout2.addView(createInfoLabel("GarleMex"));
            addSuggestionActions(false);
            return;
        }
        if (Intrinsics.areEqual(this.layoutName, "hiragana") && hasComposition()) {
            String currentComposition = this.composingCandidate;
            List candidatesToShow = this.candidates;
            // When the candidate list is empty, the raw preview of the buffer becomes the only
            // chip; if that preview is empty too, no chips appear and an info label is shown
            // instead.
            if (candidatesToShow.isEmpty()) {
                String romaji = RomajiConverter.toKana(this.inputBuffer, false).text;
                if (romaji.length() == 0) {
                    candidatesToShow = CollectionsKt.emptyList();
                } else {
                    candidatesToShow = CollectionsKt.listOf(romaji);
                }
            }
            // At most the first 10 candidates show; tapping a chip runs KeyboardTextAction mode 0
            // with that candidate.
            for (String candidate : (List<String>) CollectionsKt.take(candidatesToShow, 10)) {
                // The currently picked candidate is marked with a prefix so the user can see which
                // one space has selected.
                String label = Intrinsics.areEqual(candidate, currentComposition) ? "\u2713  " + candidate : candidate;
                LinearLayout linearLayout5 = this.suggestionRow;
                if (linearLayout5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                    throw null;
                }
                linearLayout5.addView(createSuggestionChip(label, new KeyboardTextAction(this, candidate, 0)));
            }
            if (candidatesToShow.isEmpty()) {
                LinearLayout linearLayout6 = this.suggestionRow;
                if (linearLayout6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                    throw null;
                }
                linearLayout6.addView(createInfoLabel("\u65e5\u672c\u8a9e QWERTY  \u2022  \u30ed\u30fc\u30de\u5b57\u5165\u529b"));
            }
            addSuggestionActions(true);
            return;
        }
        // Finds the longest keyword, or null when there are no snippets, to size the lookback
        // below.
        Iterator<SavedSnippet> it = this.clips.iterator();
        Integer maxKeywordLength;
        if (!it.hasNext()) {
            maxKeywordLength = null;
        } else {
            maxKeywordLength = it.next().keyword.length();
            while (it.hasNext()) {
                Integer length = it.next().keyword.length();
                if (maxKeywordLength.compareTo(length) < 0) {
                    maxKeywordLength = length;
                }
            }
        }
        // Longest keyword plus 4 sets the lookback: a 300-character keyword gives 304, no snippets
        // give 4, raised to 256, and 5000 is cut to 4096. A keyword longer than 4096 characters
        // can therefore never match.
        int lookbackLength = (maxKeywordLength != null ? maxKeywordLength : 0) + 4;
        // Read enough text to match the longest keyword, between 256 and 4096 chars.
        if (lookbackLength < 256) {
            lookbackLength = 256;
        } else if (lookbackLength > 4096) {
            lookbackLength = 4096;
        }
        InputConnection inputConnection = getCurrentInputConnection();
        CharSequence beforeCursor = inputConnection != null ? inputConnection.getTextBeforeCursor(lookbackLength, 0) : null;
        String visible = beforeCursor != null ? beforeCursor.toString() : null;
        if (visible == null) {
            visible = "";
        }
        ArrayList<SavedSnippet> matching = new ArrayList<>();
        int size = this.clips.size();
        for (int i = 0; i < size; i++) {
            SavedSnippet clip = this.clips.get(i);
            // Keeps snippets whose keyword ends the text before the cursor, checked with the flag
            // true, in the sorted order of clips.
            if (StringsKt.endsWith(visible, clip.keyword, true)) {
                matching.add(clip);
            }
        }
        // At most the first 3 matches show; with no match, an idle label shows the language
        // name and the number of snippets.
        List matchingClips = CollectionsKt.take(matching, 3);
        if (matchingClips.isEmpty()) {
            LinearLayout linearLayout3 = this.suggestionRow;
            if (linearLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                throw null;
            }
            linearLayout3.addView(createInfoLabel("GarleMex  \u2022  " + getLanguageLabel() + "  \u2022  " + this.clips.size()));
        } else {
            for (SavedSnippet clip : (List<SavedSnippet>) matchingClips) {
                String snippet = clip.text;
                // Whitespace runs collapse to single spaces and the result is trimmed, so a
                // multi-line snippet previews on one line.
                String replaceAll = Pattern.compile("\\s+").matcher(snippet).replaceAll(" ");
                String compact = StringsKt.trim(replaceAll).toString();
                // Previews longer than 42 characters keep the first 42 plus an ellipsis, so a
                // 50-character snippet shows 42 characters and the ellipsis.
                if (compact.length() > 42) {
                    compact = StringsKt.take(compact, 42).concat("\u2026");
                }
                LinearLayout linearLayout4 = this.suggestionRow;
                if (linearLayout4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("suggestionRow");
                    throw null;
                }
                // Tapping a snippet chip runs KeyboardTextAction mode 1 with the whole snippet.
                linearLayout4.addView(createSuggestionChip(clip.keyword + "  \u2022  " + compact, new KeyboardTextAction(this, clip, 1)));
            }
        }
        addSuggestionActions(true);
    }

    public final void updateAutoShift() {
        // Caps lock and non-letter modes leave shiftState untouched.
        if (this.shiftState != ShiftState.LOCKED && this.keyboardMode == KeyboardMode.LETTERS) {
            // Hiragana never auto-capitalises, because raw romaji is stored lowercase anyway.
            if (Intrinsics.areEqual(this.layoutName, "hiragana")) {
                this.shiftState = ShiftState.OFF;
                return;
            }
            EditorInfo info = getCurrentInputEditorInfo();
            // With no editor the type is plain text, which has neither capitalisation flag, so
            // shift goes OFF.
            int inputType = info != null ? info.inputType : InputType.TYPE_CLASS_TEXT;
            // Only fields asking for capitalized sentences or words get auto shift.
            if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) == 0 && (inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) == 0
                    || isEmailOrUrlField()) {
                this.shiftState = ShiftState.OFF;
                return;
            }
            InputConnection inputConnection = getCurrentInputConnection();
            // The last 80 characters before the cursor decide the case of the next letter.
            CharSequence text = inputConnection != null ? inputConnection.getTextBeforeCursor(80, 0) : null;
            String before = text != null ? text.toString() : null;
            if (before == null) {
                before = "";
            }
            // Shift turns ON at the start of the field, after a newline, or after ".", "!" or "?"
            // followed by whitespace: "Hello. " turns it on, while "Hello." and "Hi" do not.
            this.shiftState = (before.length() == 0 || StringsKt.endsWith(before, "\n", false)
                    || Pattern.compile("[.!?]\\s+$").matcher(before).find()) ? ShiftState.ON : ShiftState.OFF;
        }
    }

    public final void cancelPendingRunnable() {
        RepeatingTask it = this.pendingRunnable;
        if (it != null) {
            this.mainHandler.removeCallbacks(it);
        }
        // Cleared even when nothing was pending, so calling it twice does nothing more.
        this.pendingRunnable = null;
    }

    public final void playKeyClick(View view) {
        // The keyboard-tap haptic feedback, then the standard keypress sound.
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        Object systemService = getSystemService("audio");
        AudioManager audioManager;
        // Any other service object, or null, skips the sound, while the haptic feedback has
        // already been played.
        if (systemService instanceof AudioManager) {
            audioManager = (AudioManager) systemService;
        } else {
            audioManager = null;
        }
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }
}
