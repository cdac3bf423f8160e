/*
 * Run as a posted task, it asks the keyboard's root view and, when one is given, a second view to
 * apply window insets again, and then invalidates both so they redraw.
 */
package app.japanese;

import android.view.View;

import com.garlemex.garlemex.GarleMexKeyboardService;

import kotlin.jvm.internal.Intrinsics;

// Re-applies window insets to the keyboard root and an optional extra view, then redraws them.
public final class InsetsRefresher implements Runnable {
    public final GarleMexKeyboardService service;
    public final View extraView;

    public InsetsRefresher(GarleMexKeyboardService service, View extraView) {
        this.service = service;
        this.extraView = extraView;
    }

    @Override
    public final void run() {
        View root = this.service.root;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        root.requestApplyInsets();
        View extraView = this.extraView;
        if (extraView != null) {
            extraView.requestApplyInsets();
        }
        // root is read again rather than reused, and a null root at either read throws through
        // Intrinsics.throwUninitializedPropertyAccessException. Invalidation is requested only
        // after both inset requests have been made.
        View root2 = this.service.root;
        if (root2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        root2.invalidate();
        if (extraView != null) {
            extraView.invalidate();
        }
    }
}
