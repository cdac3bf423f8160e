/*
 * Click handler for popup options, acting on the keyboard service according to kind. Kind 0
 * handles a character option: the "☺" entry switches to the emoji keyboard, anything else is
 * typed, and the alternatives popup is closed afterwards. Any other kind, as used by the layout
 * picker, switches the service to the layout id in data.
 */
package app.japanese;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

import kotlin.jvm.internal.Intrinsics;

public final class PopupItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final GarleMexKeyboardService service;
    public final TextView view;
    public final String data;

    public PopupItemClickListener(GarleMexKeyboardService service, TextView text, String data, int kind) {
        this.kind = kind;
        this.service = service;
        this.view = text;
        this.data = data;
    }

    @Override
    public final void onClick(View clicked) {
        int kind = this.kind;
        String data = this.data;
        TextView view = this.view;
        GarleMexKeyboardService service = this.service;
        switch (kind) {
            case 0: {
                service.playKeyClick(view);
                boolean isEmojiKey = Intrinsics.areEqual(data, "☺");
                ShiftState off = ShiftState.OFF;
                if (isEmojiKey) {
                    // The composition is committed before the mode changes so text in progress is
                    // kept.
                    service.commitComposition();
                    service.keyboardMode = KeyboardMode.EMOJI;
                    service.shiftState = off;
                    service.rebuildKeyboardRows();
                } else {
                    service.handleCharInput(data);
                    // Shift acts once here: after a character is typed with shift ON, it returns
                    // to OFF and the rows are rebuilt. Any other shift state is left as it is.
                    if (service.shiftState == ShiftState.ON) {
                        service.shiftState = off;
                        service.rebuildKeyboardRows();
                    }
                }

                PopupWindow popup = service.alternativesPopup;
                if (popup != null) {
                    popup.dismiss();
                }
                return;
            }
            default: {
                service.playKeyClick(view);
                // data holds a layout id here, passed straight to setLayout.
                service.setLayout(data);
                return;
            }
        }
    }
}
