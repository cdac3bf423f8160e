/*
 * Click handler shared by the keyboard's keys. The action field decides whether the payload is a
 * Function0 to run or a KeySpec, whose own action picks an edit. Every click first
 * plays the key-click feedback and then changes state on the service, such as the shift state, the
 * keyboard mode and the composition. It usually ends with rebuildKeyboardRows or
 * refreshSuggestionRow so the view follows the new state. Shift taps are timed through
 * service.lastShiftTapTime to detect a double tap.
 */
package app.japanese;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import actions.ServiceActions;
import com.garlemex.garlemex.GarleMexKeyboardService;
import com.garlemex.garlemex.MainActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;


public final class KeyClickListener implements View.OnClickListener {
    public final int action;
    public final GarleMexKeyboardService service;
    public final TextView textView;
    /**
     * Its type must match action: a Function0 for actions 0 and 1, and a KeySpec for any other
     * value. Otherwise the casts in onClick throw ClassCastException.
     */
    public final Object payload;

    public KeyClickListener(GarleMexKeyboardService keyboardService, TextView textView, Object payload, int action) {
        this.action = action;
        this.service = keyboardService;
        this.textView = textView;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        Object payload = this.payload;
        TextView textView = this.textView;
        GarleMexKeyboardService service = this.service;
        switch (action) {
            case 0:
                {
                    // Actions 0 and 1 behave the same: feedback first, then the callback.
                    Function0 callback = (Function0) payload;
                    service.playKeyClick(textView);
                    callback.invoke();
                    return;
                }
            case 1:
                {
                    Function0 callback = (Function0) payload;
                    service.playKeyClick(textView);
                    callback.invoke();
                    return;
                }
            default:
                {
                    KeySpec spec = (KeySpec) payload;
                    service.playKeyClick(textView);
                    KeyboardMode letters = KeyboardMode.LETTERS;
                    // nextShift starts as LOCKED. The shift case may overwrite it, while the Enter
                    // case uses it unchanged as the value to compare against.
                    ShiftState nextShift = ShiftState.LOCKED;
                    ShiftState on = ShiftState.ON;
                    ShiftState off = ShiftState.OFF;
                    switch (spec.action) {
                        case TEXT:
                            service.handleCharInput(spec.output);
                            // A one-shot ON shift drops to OFF after a single character and the
                            // rows are redrawn; LOCKED is kept.
                            if (service.shiftState == on) {
                                service.shiftState = off;
                                service.rebuildKeyboardRows();
                            }
                            break;
                        case SHIFT:
                            {
                                // a second shift tap within 350 ms toggles caps lock
                                long uptimeMillis = SystemClock.uptimeMillis();
                                // lastShiftTapTime is written on every shift tap below, so elapsed
                                // is the gap since the previous shift tap.
                                long elapsed = uptimeMillis - service.lastShiftTapTime;
                                ShiftState state = service.shiftState;
                                // Within the window, a tap leaves nextShift as LOCKED, or turns a
                                // LOCKED state OFF. So ON followed by a quick tap locks, and a
                                // further quick tap unlocks.
                                if (elapsed <= 350L) {
                                    if (state == nextShift) {
                                        nextShift = off;
                                    }
                                } else {
                                    // A slow tap toggles: OFF goes to ON, ON and LOCKED go to OFF,
                                    // and any other state throws NoWhenBranchMatchedException.
                                    if (state == off) {
                                        nextShift = on;
                                    } else {
                                        if (state != on && state != ShiftState.LOCKED) {
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        nextShift = off;
                                    }
                                }
                                service.shiftState = nextShift;
                                service.lastShiftTapTime = uptimeMillis;
                                service.rebuildKeyboardRows();
                                break;
                            }
                        case BACKSPACE:
                            service.handleBackspace();
                            break;
                        case LETTERS:
                            // Auto-shift is recomputed before the rebuild, so the letter rows are
                            // drawn with the new shift state.
                            service.keyboardMode = letters;
                            service.updateAutoShift();
                            service.rebuildKeyboardRows();
                            break;
                        case SYMBOLS_ONE:
                            // Pending composition is committed before leaving for a symbol or
                            // emoji page, and shift is reset to OFF. The two symbol pages and the
                            // emoji page differ only in the mode that is set.
                            service.commitComposition();
                            service.keyboardMode = KeyboardMode.SYMBOLS_ONE;
                            service.shiftState = off;
                            service.rebuildKeyboardRows();
                            break;
                        case SYMBOLS_TWO:
                            service.commitComposition();
                            service.keyboardMode = KeyboardMode.SYMBOLS_TWO;
                            service.shiftState = off;
                            service.rebuildKeyboardRows();
                            break;
                        case EMOJI:
                            service.commitComposition();
                            service.keyboardMode = KeyboardMode.EMOJI;
                            service.shiftState = off;
                            service.rebuildKeyboardRows();
                            break;
                        case LANGUAGE:
                            service.cycleLayout();
                            break;
                        case NEXT_IME:
                            // The commit comes before ServiceActions.perform, so composed text is
                            // not left pending.
                            service.commitComposition();
                            ServiceActions.perform(service);
                            break;
                        case SPACE:
                            service.handleSpace();
                            break;
                        case ENTER:
                            {
                                // In the hiragana layout, an open composition turns Enter into a
                                // commit only: no key event or editor action is sent and shift is
                                // left untouched.
                                if (Intrinsics.areEqual(service.layoutName, "hiragana") && service.hasComposition()) {
                                    service.commitComposition();
                                    service.refreshSuggestionRow();
                                    break;
                                }
                                EditorInfo currentInputEditorInfo = service.getCurrentInputEditorInfo();
                                int imeAction;
                                if (currentInputEditorInfo != null) {
                                    // The low byte of imeOptions holds the editor action. Without
                                    // an EditorInfo, the code assumes no action and an inputType
                                    // of 0.
                                    imeAction = currentInputEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
                                } else {
                                    imeAction = EditorInfo.IME_ACTION_NONE;
                                }
                                // multi-line fields and fields without an editor action get a plain Enter key
                                if (((currentInputEditorInfo != null ? currentInputEditorInfo.inputType : 0)
                                        & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0 || imeAction == EditorInfo.IME_ACTION_NONE
                                        || imeAction == EditorInfo.IME_ACTION_UNSPECIFIED) {
                                    // Down and up events for KEYCODE_ENTER go out as two
                                    // separate sends, each on a freshly fetched connection. A null
                                    // connection skips that send without any error.
                                    InputConnection currentInputConnection = service.getCurrentInputConnection();
                                    if (currentInputConnection != null) {
                                        currentInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                                    }
                                    InputConnection currentInputConnection1 = service.getCurrentInputConnection();
                                    if (currentInputConnection1 != null) {
                                        currentInputConnection1.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                                    }
                                } else {
                                    // Any other masked action goes to the editor
                                    // through performEditorAction instead of a key event.
                                    InputConnection currentInputConnection = service.getCurrentInputConnection();
                                    if (currentInputConnection != null) {
                                        currentInputConnection.performEditorAction(imeAction);
                                    }
                                }
                                // nextShift is still LOCKED here, so unless caps lock is on, shift
                                // becomes ON after Enter. The rows are rebuilt only in the letters
                                // layout.
                                if (service.shiftState != nextShift) {
                                    service.shiftState = on;
                                    if (service.keyboardMode == letters) {
                                        service.rebuildKeyboardRows();
                                    }
                                }
                                service.refreshSuggestionRow();
                                break;
                            }
                        case CURSOR_LEFT:
                            service.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
                            break;
                        case CURSOR_RIGHT:
                            service.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
                            break;
                        case SETTINGS:
                            {
                                service.commitComposition();
                                Intent intent = new Intent(service, MainActivity.class);
                                // NEW_TASK is required to start an activity from a service
                                // context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                service.startActivity(intent);
                                break;
                            }
                        default:
                            // Any other KeySpec action throws NoWhenBranchMatchedException.
                            throw new NoWhenBranchMatchedException();
                    }
                    return;
                }
        }
    }
}
