/*
 * Runnable that casts owner to the type its kind implies and acts on it when run. A kind other
 * than 2 or 3 makes run do nothing.
 */
package androidx.lifecycle;

import com.serenegiant.usb.USBMonitor;

import app.bluetooth.ReaderThread;
import protocol.ConnectionType;

/** Work posted to another thread; owner depends on kind. Kind 2: destroy a USBMonitor on the camera thread; kind 3: a ReaderThread's failure. */
public final class TeardownRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public TeardownRunnable(int kind, Object owner) { this.kind = kind; this.owner = owner; }

    @Override
    public final void run() {
        // An owner whose type does not match the kind fails with a ClassCastException at the cast.
        switch (kind) {
            case 2: { // the camera screen's torn-down monitor
                ((USBMonitor) owner).destroy();
                break;
            }
            case 3: { // the SPP reader failed: drop the link
                ((ReaderThread) owner).manager.controller.disconnectDevice(ConnectionType.BLUETOOTH_SPP, 11);
                break;
            }
        }
    }
}
