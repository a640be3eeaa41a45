/*
 * Tracks one link's connection state and four event counters, and reports them to the engine side
 * when either changes. setState and recordEvent each update a field and then call notifyState,
 * which reads every value from the fields. With no connection set, the fields still change but
 * nothing is reported. A "get_connection" report also adds this link type to, or removes it from,
 * the device's display wake lock.
 */
package app.bluetooth;

import android.util.Log;

import messaging.MethodChannel;
import messaging.EngineBridge;
import protocol.ConnectionStatus;
import protocol.ConnectionType;
import platform.DisplayWakeLock;
import engine.ReplyCallback;
import solver.EnumOrdinals;

public final class ConnectionState {
    public final ConnectionType type;
    public int resetCount;
    public int outCount;
    public int inCount;
    public int stallCount;
    public int state;
    public EngineBridge connection;

    /**
     * Starts in state 1 with every counter at zero.
     */
    public ConnectionState(ConnectionType type) {
        this.type = type;
        this.state = 1;
        this.inCount = 0;
        this.outCount = 0;
        this.stallCount = 0;
        this.resetCount = 0;
    }

    /**
     * Reads back the counter that recordEvent increments for the same status; any other status
     * gives 0.
     */
    public final int countFor(ConnectionStatus status) {
        switch (status) {
            case SUCCESS_IN: {
                return this.inCount;
            }
            case SUCCESS_OUT: {
                return this.outCount;
            }
            case ERROR_IN: {
                return this.stallCount;
            }
            case ERROR_OUT: {
                return this.resetCount;
            }
            default: {
                return 0;
            }
        }
    }

    public final void notifyState(String reason) {
        // Returning here skips both the wake-lock update and the message, though the caller has
        // already changed the fields.
        EngineBridge remote = connection;
        if (remote == null) {
            return;
        }

        // The fields are read once into locals, so the wake-lock update and the message use the
        // same values.
        ConnectionType type = this.type;
        int state = this.state;
        int inCount = this.inCount;
        int outCount = this.outCount;
        int stallCount = this.stallCount;
        int resetCount = this.resetCount;

        if ("get_connection".equals(reason)) {
            DeviceController device = (DeviceController) remote.controller;
            try {
                DisplayWakeLock wl = device.displayLock;
                synchronized (wl) {
                    // Only the three listed link types are tracked, and nothing changes once the
                    // lock is released; state 2 adds the type, any other state removes it, and
                    // refresh then applies the set.
                    if (!wl.released && (type == ConnectionType.USB_HID || type == ConnectionType.USB_CDC || type == ConnectionType.BLUETOOTH_SPP)) {
                        if (state == 2) {
                            wl.activeTypes.add(type);
                        } else {
                            wl.activeTypes.remove(type);
                        }
                        wl.refresh();
                    }
                }
            } catch (RuntimeException e) {
                Log.d("PlatformDisplay", "Cannot update display wake lock: " + e);
            }
        }

        // Nothing is sent while EngineBridge.status is 4 or no outgoing channel exists. The
        // message is space-separated: reason, type ordinal, the state ordinal three times, then
        // the in, out, stall and reset counters; after two SUCCESS_IN events on a fresh object the
        // counters read "2 0 0 0".
        if (EngineBridge.status != 4 && remote.outgoing != null) {
            int n = EnumOrdinals.ordinal(state);
            String message = reason + " " + type.ordinal() + " " + n + " " + n + " " + n
                    + " " + inCount + " " + outCount + " " + stallCount + " " + resetCount;
            ((MethodChannel) remote.outgoing).send("service", message, new ReplyCallback());
        }
    }

    public final void setState(int state) {
        this.state = state;
        notifyState("get_connection");
    }

    /**
     * A status outside the four cases changes no counter but still sends a report.
     */
    public final void recordEvent(ConnectionStatus status) {
        switch (status) {
            case SUCCESS_IN: {
                this.inCount += 1;
                break;
            }
            case SUCCESS_OUT: {
                this.outCount += 1;
                break;
            }
            case ERROR_IN: {
                this.stallCount += 1;
                break;
            }
            case ERROR_OUT: {
                this.resetCount += 1;
                break;
            }
        }
        notifyState("interface_info");
    }
}
