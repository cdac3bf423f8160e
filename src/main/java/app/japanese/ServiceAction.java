/*
 * Runs one of several fixed keyboard-service actions, chosen by index, as a no-argument function
 * object. Indexes 0 to 4 act on a GarleMexKeyboardService target and return Unit. Any other index
 * treats the target as a List and returns its iterator instead.
 */
package app.japanese;

import android.content.Intent;
import android.view.KeyEvent;

import com.garlemex.garlemex.GarleMexKeyboardService;
import com.garlemex.garlemex.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServiceAction implements Function0 {
    /**
     * Selects the branch in invoke, and so also decides which type target must have.
     */
    public final int index;
    public final Object target;

    public ServiceAction(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        Unit unit = Unit.INSTANCE;
        GarleMexKeyboardService service;
        switch (index) {
            case 0: {
                service = (GarleMexKeyboardService) this.target;
                // The composition is committed before switching to the emoji keyboard so typed
                // text stays in the field. Shift is reset before the rows are rebuilt so the new
                // rows start unshifted.
                service.commitComposition();
                service.keyboardMode = KeyboardMode.EMOJI;
                service.shiftState = ShiftState.OFF;
                service.rebuildKeyboardRows();
                return unit;
            }
            case 1: {
                service = (GarleMexKeyboardService) this.target;
                service.commitComposition();
                actions.ServiceActions.refreshState(service);
                return unit;
            }
            case 2: {
                service = (GarleMexKeyboardService) this.target;
                service.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
                return unit;
            }
            case 3: {
                service = (GarleMexKeyboardService) this.target;
                service.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
                return unit;
            }
            case 4: {
                service = (GarleMexKeyboardService) this.target;
                // The composition is committed before MainActivity is opened so the text in
                // progress is kept.
                service.commitComposition();
                Intent intent = new Intent(service, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                service.startActivity(intent);
                return unit;
            }
            default:
                // This branch returns an Iterator rather than Unit, so the result type depends on
                // index.
                return ((List) this.target).iterator();
        }
    }
}
