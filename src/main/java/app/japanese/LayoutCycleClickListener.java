/*
 * Click handler for a key that plays the key-click feedback on its own TextView and then moves the
 * keyboard service to its next layout through cycleLayout.
 */
package app.japanese;

import android.view.View;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;


public final class LayoutCycleClickListener implements android.view.View.OnClickListener {
    public final GarleMexKeyboardService service;
    public final TextView target;

    public LayoutCycleClickListener(GarleMexKeyboardService service, TextView target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        this.service.playKeyClick(this.target);
        this.service.cycleLayout();
    }
}
