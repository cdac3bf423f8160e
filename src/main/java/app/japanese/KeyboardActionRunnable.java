/*
 * Deferred keyboard refresh chosen by an integer action. Every action redraws the suggestion row,
 * and action 0 also re-evaluates automatic shift on the letters layout.
 */
package app.japanese;

import com.garlemex.garlemex.GarleMexKeyboardService;


public final class KeyboardActionRunnable implements Runnable {
    public final int action;
    public final GarleMexKeyboardService service;

    public KeyboardActionRunnable(GarleMexKeyboardService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        ShiftState shiftState;
        switch (this.action) {
            case 0:
                {
                    GarleMexKeyboardService service = this.service;
                    service.refreshSuggestionRow();
                    // Caps lock is left alone. The old shift state is kept so the rows are rebuilt
                    // only when updateAutoShift actually changed it, for example from OFF to ON.
                    if (service.keyboardMode == KeyboardMode.LETTERS && (shiftState = service.shiftState) != ShiftState.LOCKED) {
                        service.updateAutoShift();
                        if (shiftState != service.shiftState) {
                            service.rebuildKeyboardRows();
                        }
                    }
                    break;
                }
            // Action 2 and every other value behave the same as each other: a suggestion-row
            // refresh with no shift handling.
            case 2:
                {
                    GarleMexKeyboardService service = this.service;
                    service.refreshSuggestionRow();
                    break;
                }
            default:
                {
                    GarleMexKeyboardService service = this.service;
                    service.refreshSuggestionRow();
                    break;
                }
        }
    }
}
