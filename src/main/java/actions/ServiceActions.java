/*
 * Keyboard actions that reach beyond one key: switching to the next input method, and reloading
 * the settings and snippets as a newly opened input view does.
 */
package actions;

import app.japanese.ShiftState;

import com.garlemex.garlemex.GarleMexKeyboardService;

public final class ServiceActions {
    public static void perform(GarleMexKeyboardService service) {
        service.switchToNextInputMethod(false);
    }

    public static void refreshState(GarleMexKeyboardService service) {
        service.loadSettings();
        service.applyInputType(service.getCurrentInputEditorInfo());
        service.shiftState = ShiftState.OFF;
        service.updateAutoShift();
        service.rebuildKeyboardRows();
        service.refreshSuggestionRow();
    }
}
