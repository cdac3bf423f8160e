/*
 * Keeps a view's padding clear of the bottom system bars by reacting to each window insets pass.
 * Each pass measures the bottom inset and, when that is zero, may fall back to the platform
 * navigation bar height. It stores the result in the service's navigationBarInset field and then
 * derives the view's bottom padding from that field. The insets are returned unconsumed, so child
 * views still receive them.
 */
package app.japanese;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.garlemex.garlemex.GarleMexKeyboardService;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final GarleMexKeyboardService service;

    public InsetsPaddingListener(GarleMexKeyboardService garleMexKeyboardService) {
        this.service = garleMexKeyboardService;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int bottomInset;
        // From API 30 the largest of the three bottom insets is used, read ignoring visibility so
        // the value does not drop to zero while the bars are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bottomInset = Math.max(windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom,
                    Math.max(windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.tappableElement()).bottom,
                            windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.mandatorySystemGestures()).bottom));
        } else {
            bottomInset = Math.max(windowInsets.getSystemWindowInsetBottom(), windowInsets.getStableInsetBottom());
        }
        GarleMexKeyboardService service = this.service;
        if (bottomInset == 0) {
            // Navigation mode 0 is three-button navigation: fall back to the navigation bar height.
            int modeId = service.getResources().getIdentifier("config_navBarInteractionMode", "integer", "android");
            // A zero id means the platform resource was not found, and the inset stays 0; an
            // exception in the lookups below also leaves it at 0.
            if (modeId != 0) {
                boolean threeButtonMode;
                try {
                    threeButtonMode = service.getResources().getInteger(modeId) == 0;
                } catch (Throwable th) {
                    threeButtonMode = false;
                }
                if (threeButtonMode) {
                    int heightId = service.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (heightId == 0) {
                        bottomInset = 0;
                    } else {
                        try {
                            bottomInset = service.getResources().getDimensionPixelSize(heightId);
                        } catch (Throwable th) {
                            bottomInset = 0;
                        }
                    }
                }
            }
        }
        service.navigationBarInset = bottomInset;
        int minPadding = service.dpToPx(8);
        int navigationBarInset = service.navigationBarInset;
        // Example: if dp(4) is 10 px and dp(8) is 20 px, an inset of 0 gives max(20, 10) = 20,
        // while an inset of 48 gives max(20, 58) = 58.
        int bottomPadding = Math.max(minPadding, service.dpToPx(4) + navigationBarInset);
        // Padding is only reset when the bottom value differs, so repeated passes with the same
        // inset request no new layout.
        if (view.getPaddingBottom() != bottomPadding) {
            view.setPadding(service.dpToPx(4), service.dpToPx(3), service.dpToPx(4), bottomPadding);
        }
        return windowInsets;
    }
}
