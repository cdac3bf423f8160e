/*
 * Once a view is attached, posts a k_2 task built with that view to the view's message queue. The
 * task therefore runs later on the UI thread rather than inside the attach callback. Detaching
 * does nothing.
 */
package app.japanese;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        view.post(new androidx.lifecycle.k_2(1, view));
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }
}
