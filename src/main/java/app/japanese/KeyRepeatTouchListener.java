/*
 * Touch handler that gives a key pressed and released backgrounds, with two behaviours chosen by
 * kind. Kind 0 only recolours and returns false, so the view's normal click handling still runs.
 * Any other kind acts as a repeating backspace: it deletes once on press, posts a RepeatingTask to
 * start after 360 ms, and cancels it on release or cancel.
 */
package app.japanese;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;


public final class KeyRepeatTouchListener implements android.view.View.OnTouchListener {
    public final int kind;
    public final TextView view;
    public final GarleMexKeyboardService service;

    public KeyRepeatTouchListener(TextView view, GarleMexKeyboardService service, int kind) {
        this.kind = kind;
        this.view = view;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View touched, MotionEvent event) {
        TextView view = this.view;
        GarleMexKeyboardService service = this.service;
        switch (this.kind) {
            case 0: {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(service.strokedBackground("#BCC3CD"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(service.strokedBackground("#D2D7DF"));
                        break;
                }

                return false;
            }
            default: {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(service.strokedBackground("#BCC3CD"));
                        service.playKeyClick(view);
                        service.handleBackspace();
                        // Any earlier pending task is cancelled before the new one is stored, so
                        // only one repeat chain runs at a time.
                        service.cancelPendingRunnable();
                        // Repeat the key while it is held down.
                        RepeatingTask task = service.pendingRunnable = new RepeatingTask(service);
                        service.mainHandler.postDelayed(task, 360L);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancelling before the refresh stops further deletes as soon as the
                        // finger lifts, and the suggestion row is updated once for the final text.
                        service.cancelPendingRunnable();
                        view.setBackground(service.strokedBackground("#D2D7DF"));
                        service.refreshSuggestionRow();
                        break;
                }

                // Returning true consumes every event, so this key's behaviour comes entirely from
                // this listener.
                return true;
            }
        }
    }
}
