/*
 * Holds one screen wake lock: refresh() acquires it when the keep-display setting is on and
 * activeTypes is not empty, and releases it otherwise. initialize() must run first to create the
 * lock, refresh() re-evaluates after activeTypes or the setting change, and close() empties
 * activeTypes and lets go of the lock for good. All three methods synchronize on this instance.
 */
package platform;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

import protocol.ConnectionType;
import protocol.ProtocolConfig;
import support.MultiDelegate;

/** Keeps the display on while any link is up and keepDisplayWhileConnected is set. */
public final class DisplayWakeLock {
    public final MultiDelegate delegate;
    public boolean initialized;
    public boolean debugMode;
    public boolean released;
    public final Set<ConnectionType> activeTypes = EnumSet.noneOf(ConnectionType.class);
    public PowerManager.WakeLock wakeLock;

    public DisplayWakeLock(MultiDelegate delegate) {
        this.delegate = delegate;
    }

    public final synchronized void initialize() {
        PowerManager pm = (PowerManager) delegate.context.getSystemService(Context.POWER_SERVICE);
        // A bright screen lock is the one a service can hold to keep the display on.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "dalbedor:display");
        // Not reference counted, so one release() undoes any number of acquire() calls; refresh()
        // also checks isHeld() before each call.
        wakeLock.setReferenceCounted(false);
        initialized = true;
    }

    public final synchronized void refresh() {
        // Before initialize() or after close() this is a no-op; released is never cleared, so a
        // closed instance never acquires again.
        if (released || wakeLock == null) {
            return;
        }
        boolean keep = ProtocolConfig.keepDisplay && !activeTypes.isEmpty();
        if (keep && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!keep && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (debugMode) {
            Log.d("PlatformDisplay", "display lock " + wakeLock.isHeld() + " for " + activeTypes);
        }
    }

    public final synchronized void close() {
        released = true;
        activeTypes.clear();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
