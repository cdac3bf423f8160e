/*
 * API 30 form of the light navigation bar flag: dark navigation buttons over the light keyboard.
 */
package insetscompat;

import android.view.WindowInsetsController;

public final class InsetsControllerApi {
    public static void apply(WindowInsetsController controller) {
        int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light, light);
    }
}
