/*
 * API 30 form of the layout-stable and hide-navigation flags: the window lays out behind the
 * system bars and the keyboard pads itself from the insets.
 */
package windowcompat;

import android.view.Window;

public final class WindowApi30 {
    public static void apply(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
