/*
 * On a long press, builds and shows a horizontal popup listing every id in the service's
 * supportedLayouts with a native-language label, highlighting the current layoutName. Each option
 * gets a PopupItemClickListener of kind 1, which switches the service to that layout. The popup is
 * stored in the service's languagePopup field, and any earlier popup there is dismissed first, so
 * only one stays open.
 */
package app.japanese;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LanguagePickerLongClickListener implements android.view.View.OnLongClickListener {
    public final GarleMexKeyboardService service;
    public final TextView target;

    public LanguagePickerLongClickListener(GarleMexKeyboardService service, TextView target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        GarleMexKeyboardService service = this.service;
        service.playKeyClick(this.target);
        // Dismissing the previous popup before building a new one keeps repeated long presses from
        // stacking windows.
        PopupWindow previousPopup = service.languagePopup;
        if (previousPopup != null) {
            previousPopup.dismiss();
        }

        LinearLayout layout = new LinearLayout(service);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(service.dpToPx(4), service.dpToPx(4), service.dpToPx(4), service.dpToPx(4));
        layout.setBackground(service.strokedBackground("#FFFFFF"));
        layout.setElevation(service.dpToPx(8));

        for (String layoutId : (List<String>) GarleMexKeyboardService.supportedLayouts) {
            TextView option = new TextView(service);
            String label;
            // Ids not listed here, including qwerty, fall through to the English label.
            switch (layoutId) {
                case "spanish":
                    label = "Español";
                    break;
                case "arabic":
                    label = "العربية";
                    break;
                case "azerty":
                    label = "Français";
                    break;
                case "hiragana":
                    label = "日本語";
                    break;
                case "turkish":
                    label = "Türkçe";
                    break;
                case "qwertz":
                    label = "Deutsch";
                    break;
                case "cyrillic":
                    label = "Русский";
                    break;
                case "dutch":
                    label = "Nederlands";
                    break;
                case "greek":
                    label = "Ελληνικά";
                    break;
                case "portuguese":
                    label = "Português";
                    break;
                case "italian":
                    label = "Italiano";
                    break;
                default:
                    label = "English";
                    break;
            }

            option.setText(label);
            option.setGravity(Gravity.CENTER);
            option.setIncludeFontPadding(false);
            option.setMaxLines(1);
            option.setTextColor(Color.parseColor("#202124"));
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            option.setPadding(service.dpToPx(12), 0, service.dpToPx(12), 0);
            // The current layout is highlighted.
            option.setBackground(layoutId.equals(service.layoutName) ? service.roundedBackground("#DDE4FF", 5) : service.roundedBackground("#FFFFFF", 5));
            // The listener receives the layout id rather than the label, so setLayout gets the
            // same string that supportedLayouts holds.
            option.setOnClickListener(new PopupItemClickListener(service, option, layoutId, 1));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, service.dpToPx(48));
            params.setMargins(service.dpToPx(2), 0, service.dpToPx(2), 0);
            layout.addView(option, params);
        }

        HorizontalScrollView scrollView = new HorizontalScrollView(service);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.addView(layout);
        // The width is the screen width less 16dp of margin, capped at 620dp. For example, at
        // density 2 on a 1080px screen the available width is 1080 − 32 = 1048, below the 1240px
        // cap, so 1048 is used.
        int availableWidth = service.getResources().getDisplayMetrics().widthPixels - service.dpToPx(16);
        int maxWidth = service.dpToPx(620);
        int width = availableWidth > maxWidth ? maxWidth : availableWidth;

        // The final true makes the popup focusable, and outside touches are enabled so a tap
        // elsewhere can reach it.
        PopupWindow popup = new PopupWindow(scrollView, width, service.dpToPx(58), true);
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // root is a late-initialised property; if it is not set yet, this throws instead of
        // showing the popup.
        View root = service.root;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }

        int paddingBottom = root.getPaddingBottom();
        // The vertical offset lifts the popup above one key row plus the root's bottom padding and
        // an 8dp gap. A row counts as 44dp in one orientation and 52dp otherwise; for example, a
        // 52dp row with no padding at density 2 gives 104 + 16 = 120px.
        int rowHeight = service.dpToPx(service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 44 : 52);
        popup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, service.dpToPx(8) + (rowHeight + paddingBottom));
        service.languagePopup = popup;
        // Returning true consumes the long press, so the key's plain click does not also fire.
        return true;
    }
}
