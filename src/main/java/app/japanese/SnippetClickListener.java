/*
 * Click handler for a key that plays the key-click feedback on its own TextView and then moves the
 * keyboard service to its next layout through cycleLayout.
 */
package app.japanese;

import android.view.View;
import android.widget.TextView;

import com.garlemex.garlemex.GarleMexKeyboardService;

import java.util.List;

public final class SnippetClickListener implements android.view.View.OnClickListener {
    public final GarleMexKeyboardService service;
    public final TextView target;

    public SnippetClickListener(GarleMexKeyboardService service, TextView target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        List layoutIds = GarleMexKeyboardService.layoutIds;
        this.service.playKeyClick((View) this.target);
        this.service.cycleLayout();
    }
}
