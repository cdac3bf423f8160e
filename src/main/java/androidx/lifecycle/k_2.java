/*
 * Posted once a view is attached: asks the view to have the window insets applied again.
 */
package androidx.lifecycle;

import android.view.View;

public final class k_2 implements Runnable {
    public final View view;

    // The attach listener passes kind 1, the only kind there is.
    public k_2(int kind, View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.requestApplyInsets();
    }
}
