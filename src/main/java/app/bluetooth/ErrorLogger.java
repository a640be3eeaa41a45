/*
 * Logs a fan-out hook's failure as a warning tagged with the hook label, without rethrowing.
 */
package app.bluetooth;

import android.util.Log;

import java.util.function.BiConsumer;

public final class ErrorLogger implements BiConsumer<String, RuntimeException> {
    @Override
    public void accept(String label, RuntimeException e) {
        Log.w("SonoraReceiver", label + " failed; forwarding frame", e);
    }
}
