/*
 * Pairs the service with a Handler bound to the main looper, so HUD work posted from other threads
 * through it runs on the UI thread.
 */
package hud;

import android.os.Handler;
import android.os.Looper;

import dalbedor.Service.DalbedorService;

/** Shows values received from the device on screen. */
public final class HudController {
    public final DalbedorService service;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public HudController(DalbedorService service) {
        this.service = service;
    }
}
