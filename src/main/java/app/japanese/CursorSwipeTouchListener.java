/*
 * Touch handler for the space key that doubles as a cursor slider. The three Ref holders keep the
 * gesture's start x, the last cursor step and whether the cursor moved; they are shared across one
 * gesture's calls and reset on each press. Releasing without having moved inserts a space, while
 * dragging sends one key press per step change instead.
 */
package app.japanese;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

import kotlin.jvm.internal.Ref;

public final class CursorSwipeTouchListener implements android.view.View.OnTouchListener {
    public final Ref.FloatRef startTouch;
    public final Ref.IntRef stepState;
    public final Ref.BooleanRef dragState;
    public final TextView view;
    public final GarleMexKeyboardService service;

    public CursorSwipeTouchListener(Ref.FloatRef startTouch, Ref.IntRef stepState, Ref.BooleanRef dragState, TextView view, GarleMexKeyboardService service) {
        this.startTouch = startTouch;
        this.stepState = stepState;
        this.dragState = dragState;
        this.view = view;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View touched, MotionEvent event) {
        Ref.FloatRef startTouch = this.startTouch;
        Ref.IntRef stepState = this.stepState;
        Ref.BooleanRef dragState = this.dragState;
        TextView view = this.view;
        GarleMexKeyboardService service = this.service;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch.element = event.getRawX();
                stepState.element = 0;
                dragState.element = false;
                view.setBackground(service.strokedBackground("#BCC3CD"));
                service.playKeyClick(view);
                return true;
            case MotionEvent.ACTION_UP:
                view.setBackground(service.strokedBackground("#FFFFFF"));
                if (!dragState.element) {
                    service.handleSpace();
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                // Each 24dp of horizontal drag moves the cursor by one step.
                int step = (int) ((event.getRawX() - startTouch.element) / (float) service.dpToPx(24));
                // The step is truncated toward zero, so drift under 24dp either way stays at step
                // 0. For example, at density 2 a drag of +100px gives 100 / 48 = 2, so two presses
                // of DPAD_RIGHT are sent; moving back to +40px gives step 0 and sends two presses of
                // DPAD_LEFT.
                int previousStep = stepState.element;
                if (step != previousStep) {
                    int keyCode = step > previousStep ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    int moves = Math.abs(step - previousStep);

                    for (int i = 0; i < moves; ++i) {
                        service.sendKeyPress(keyCode);
                    }

                    stepState.element = step;
                    // Once any nonzero step is reached the flag stays set, so dragging back to the
                    // start still suppresses the space on release.
                    dragState.element = dragState.element || step != 0;
                    return true;
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the background but never inserts a space.
                view.setBackground(service.strokedBackground("#FFFFFF"));
                return true;
            default:
                return true;
        }
    }
}
