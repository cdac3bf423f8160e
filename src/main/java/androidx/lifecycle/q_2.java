/*
 * Keeps the system from laying a contrast scrim over the navigation bar, so the colour set on the
 * window shows as it is (API 29 and up).
 */
package androidx.lifecycle;

import android.view.Window;

public final class q_2 {
    public static void t(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
