/*
 * Selects an action by kind when run: only kind 2 acts, toasting the int as decimal text with the
 * service as context, and every other kind returns without effect.
 */
package tasks;

import android.widget.Toast;

import hud.HudController;

/** Main-thread task for a HUD value; kind 2 shows it briefly. */
public final class ValueTask implements Runnable {
    public final HudController hud;
    public final int value;
    public final int kind;

    public ValueTask(HudController hud, int value, int kind) {
        this.hud = hud;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                Toast.makeText(hud.service, String.valueOf(value), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
