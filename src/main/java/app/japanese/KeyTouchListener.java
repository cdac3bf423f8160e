/*
 * Gives touch feedback for one key. A press swaps in the pressed background and, for short text
 * keys, shows an enlarged label preview above the key. Release or cancel restores the normal
 * background and dismisses the preview. The preview lives in the service's keyPreviewPopup field,
 * which the long-press listener also dismisses, so at most one preview is on screen.
 */
package app.japanese;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

public final class KeyTouchListener implements View.OnTouchListener {
    public final TextView keyView;
    public final GarleMexKeyboardService service;
    public final KeySpec key;

    public KeyTouchListener(TextView textView, KeySpec keySpec, GarleMexKeyboardService garleMexKeyboardService) {
        this.keyView = textView;
        this.service = garleMexKeyboardService;
        this.key = keySpec;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        View keyView = this.keyView;
        GarleMexKeyboardService service = this.service;
        KeySpec key = this.key;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                keyView.setBackground(service.strokedBackground(key.special ? "#D2D7DF" : "#FFFFFF"));
                PopupWindow preview = service.keyPreviewPopup;
                if (preview != null) {
                    // Whether or not a preview existed, false is returned, so click and long-click
                    // handling still run for this touch.
                    preview.dismiss();
                    return false;
                }
            }
        } else {
            keyView.setBackground(service.strokedBackground("#BCC3CD"));
            String label = key.label;
            // Show an enlarged preview above short text keys.
            if (key.action == KeyAction.TEXT && label.length() <= 3) {
                PopupWindow preview = service.keyPreviewPopup;
                // An earlier preview is dismissed before the shared field is replaced; otherwise
                // it would stay on screen with nothing left to close it.
                if (preview != null) {
                    preview.dismiss();
                }
                TextView previewView = new TextView(service);
                previewView.setText(label);
                previewView.setGravity(Gravity.CENTER);
                previewView.setIncludeFontPadding(false);
                previewView.setTextColor(Color.parseColor("#202124"));
                previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
                previewView.setBackground(service.strokedBackground("#FFFFFF"));
                previewView.setElevation(service.dpToPx(6));
                // Not focusable and, below, not touchable, so the key under the finger keeps
                // receiving the touch stream.
                PopupWindow popup = new PopupWindow(previewView, Math.max(keyView.getWidth(), service.dpToPx(48)), service.dpToPx(64), false);
                popup.setClippingEnabled(false);
                popup.setTouchable(false);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int height = keyView.getHeight();
                // A drop-down puts the popup's top at the key's bottom. Shifting it up by key
                // height plus dp(68) puts its top dp(68) above the key, so its dp(64) height ends
                // dp(4) above the key.
                popup.showAsDropDown(keyView, 0, -(service.dpToPx(68) + height));
                service.keyPreviewPopup = popup;
            }
        }
        return false;
    }
}
