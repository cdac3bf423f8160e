/*
 * On a long press, first closes any key preview and any earlier alternatives popup. It then shows
 * a row of tappable alternative strings for the key just above it, each with its own
 * PopupItemClickListener. The new popup is saved in the service's alternativesPopup field so the
 * next long press can dismiss it, and key feedback runs once it is shown.
 */
package app.japanese;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

import java.util.List;

public final class AlternativesLongClickListener implements View.OnLongClickListener {
    public final GarleMexKeyboardService service;
    public final TextView keyView;
    public final KeySpec key;

    public AlternativesLongClickListener(TextView textView, KeySpec keySpec, GarleMexKeyboardService garleMexKeyboardService) {
        this.service = garleMexKeyboardService;
        this.keyView = textView;
        this.key = keySpec;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        GarleMexKeyboardService service = this.service;
        PopupWindow preview = service.keyPreviewPopup;
        if (preview != null) {
            preview.dismiss();
        }
        List alternatives = key.alternatives;
        PopupWindow previous = service.alternativesPopup;
        if (previous != null) {
            previous.dismiss();
        }
        LinearLayout row = new LinearLayout(service);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(service.dpToPx(4), service.dpToPx(4), service.dpToPx(4), service.dpToPx(4));
        row.setBackground(service.strokedBackground("#FFFFFF"));
        row.setElevation(service.dpToPx(8));
        for (String alternative : (List<String>) alternatives) {
            TextView option = new TextView(service);
            option.setText(alternative);
            option.setGravity(Gravity.CENTER);
            option.setIncludeFontPadding(false);
            option.setTextColor(Color.parseColor("#202124"));
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
            option.setPadding(service.dpToPx(12), 0, service.dpToPx(12), 0);
            option.setOnClickListener(new PopupItemClickListener(service, option, alternative, 0));
            row.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, service.dpToPx(52)));
        }
        // Allows dp(48) per option with a dp(56) minimum: 3 options give dp(144), while 1 or 0
        // options give dp(56).
        int minWidth = service.dpToPx(56);
        int count = alternatives.size();
        int width = Math.max(minWidth, service.dpToPx(48) * count);
        // Focusable with outside touches enabled, so a tap outside the row dismisses it; the
        // transparent background lets the row's own drawable show.
        PopupWindow popup = new PopupWindow(row, width, service.dpToPx(60), true);
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View keyView = this.keyView;
        // Center the popup horizontally over the key.
        int offsetX = -(width - keyView.getWidth()) / 2;
        int height = keyView.getHeight();
        // Lifting by key height plus dp(64) puts the bottom of the dp(60) tall popup dp(4) above
        // the key's top.
        popup.showAsDropDown(keyView, offsetX, -(service.dpToPx(64) + height));
        service.alternativesPopup = popup;
        service.playKeyClick(keyView);
        // Returning true consumes the long press, so no click is delivered for this touch.
        return true;
    }
}
