/*
 * Runs one backspace on the service each time it executes, then reposts this same instance to the
 * service's handler after 52 ms. To stop the repeat, this exact instance must be removed from that
 * handler.
 */
package app.japanese;

import com.garlemex.garlemex.GarleMexKeyboardService;

public final class RepeatingTask implements Runnable {
    public final GarleMexKeyboardService service;

    public RepeatingTask(GarleMexKeyboardService garleMexKeyboardService) {
        this.service = garleMexKeyboardService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GarleMexKeyboardService service = this.service;
        service.handleBackspace();
        // Reschedules itself until removed from the handler.
        service.mainHandler.postDelayed(this, 52L);
    }
}
