/*
 * Once a view is attached, posts to the view's message queue a request to apply the window insets
 * again. The request therefore runs later on the UI thread rather than inside the attach callback.
 * Detaching does nothing.
 */
package app.japanese;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        view.post(view::requestApplyInsets);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }
}
