/*
 * Keyboard actions that reach beyond one key: switching to the next input method, and reloading
 * the settings and snippets as a newly opened input view does.
 */
package actions;

import com.garlemex.garlemex.GarleMexKeyboardService;

public final class ServiceActions {
    public static void perform(GarleMexKeyboardService service) {
        service.switchToNextInputMethod(false);
    }

    public static void refreshState(GarleMexKeyboardService service) {
        service.onStartInputView(service.getCurrentInputEditorInfo(), true);
    }
}
