/*
 * Coordinates three links to the device: Bluetooth SPP through sppManager, USB HID through
 * hidManager and USB CDC through cdcManager. Each link is tracked by a ConnectionState whose value
 * 2 marks it live. connectDevice opens the requested link when its setting allows or force is 11
 * and returns the resulting state code; disconnectDevice closes it. Both call updateActiveType,
 * which picks the link sendData writes to. On request they also call updateState, which starts or
 * stops the bridge's DispatchThread and refreshes usbRouter as links come and go.
 */
package app.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Base64;

import hud.HudController;

import dalbedor.Service.DalbedorService;

import drivers.CdcDriver;

import platform.DisplayWakeLock;

import host.UsbRouter;

import protocol.ConnectionStatus;
import protocol.ConnectionType;
import protocol.ProtocolConfig;

import support.MultiDelegate;

import tables.DeviceTable;

import app.camera.callbacks.DeviceMatchScorer;
import app.camera.callbacks.ImageControls;

import util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public final class DeviceController {
    public final DisplayWakeLock displayLock;
    public final ReceiverContext bridge;
    public final ImageControls cdcManager;
    public final UsbLink hidManager;
    public final ConnectionManager sppManager;
    public final UsbRouter usbRouter;
    /**
     * Set only by updateState: 2 while some link is live, 4 after all have dropped. The initial 1
     * means neither has happened yet, so a drop with no prior connect changes nothing.
     */
    public int hidState = 1;
    /**
     * updateState reads this through the controller held by bridge: 12 means no DispatchThread is
     * running, 11 that one was started.
     */
    public int connState = 12;
    /**
     * The link sendData writes to, chosen by updateActiveType.
     */
    public ConnectionType activeType;
    /**
     * The activeType last seen by updateState; when the two differ, updateState reruns its
     * live-link setup.
     */
    public ConnectionType pendingType;

    public DeviceController(DalbedorService usbService, DalbedorService appService, HudController hud) {
        ConnectionType connectionType = ConnectionType.NONE;
        this.activeType = connectionType;
        this.pendingType = connectionType;
        DisplayWakeLock core = new DisplayWakeLock(new MultiDelegate(appService));
        this.displayLock = core;
        boolean debug = ProtocolConfig.debug;
        synchronized (core) {
            if (!core.initialized) {
                core.debugMode = debug;
                core.initialize();
            }
        }
        this.bridge = new ReceiverContext(appService, this, hud);
        // ConnectionManager's constructor already calls startConnect, so an SPP connect may be
        // queued on the main looper before the remaining managers exist.
        this.sppManager = new ConnectionManager(appService, this);
        this.hidManager = new UsbLink(appService, this);
        this.cdcManager = new ImageControls(appService, this);
        this.usbRouter = new UsbRouter(usbService, this);
    }

    /**
     * Returns the target link's new state, 14 for a missing permission, or the default 10 when the
     * link is already at 2 or is disabled without force 11. source 11 always calls updateState
     * afterwards; source 13 calls it only if one of the three link states changed during this
     * call.
     */
    public final int connectDevice(ConnectionType target, int source, int force) {
        // States are captured before any attempt so that the end of the method can tell whether
        // this call changed anything.
        int stateBefore = this.hidManager.protocol.state;
        int cdcBefore = ((ConnectionState) this.cdcManager.state).state;
        ConnectionState cdcState = (ConnectionState) this.cdcManager.state;
        int sppBefore = this.sppManager.state.state;
        ConnectionState sppState = this.sppManager.state;

        int newState = 10;

        if (target == ConnectionType.BLUETOOTH_SPP && sppBefore != 2) {
            // settingsBytes[3] gates SPP, settingsBytes[2] CDC and settingsBytes[1] HID.
            if (ProtocolConfig.settingsBytes[3] == 10 || force == 11) {
                if (this.sppManager.adapter == null) {
                    sppState.setState(15);
                    newState = sppState.state;
                } else if (sppBefore != 2 && !this.sppManager.connectPending) {
                    // A missing BLUETOOTH_CONNECT grant returns 14 and leaves the SPP state as it
                    // was.
                    if (FileUtils.checkPermission(this.sppManager.service, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                        newState = 14;
                    } else {
                        Set<BluetoothDevice> paired = this.sppManager.adapter.getBondedDevices();
                        // Starts at 3; a disabled adapter turns it into 18 and an empty bond list
                        // into 6.
                        sppState.setState(3);
                        if (this.sppManager.adapter.isEnabled()) {
                            if (paired.isEmpty()) {
                                sppState.setState(6);
                            } else {
                                Iterator<BluetoothDevice> it = paired.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        BluetoothDevice dev = it.next();
                                        // A bonded device matches by the configured name or by
                                        // either of two fixed names; one with no name yet does not.
                                        if (dev.getName() != null && (dev.getName().equals(ProtocolConfig.bluetoothName) || dev.getName().equals("Dalbedor Hi-Res Audio") || dev.getName().equals("Dalbedor HiRes Audio"))) {
                                            BluetoothDevice remote = this.sppManager.adapter.getRemoteDevice(dev.getAddress());
                                            try {
                                                // Only the socket is created here. The blocking
                                                // connect runs in ConnectTask, whose result later
                                                // moves the state to 2 or 8, so the value returned
                                                // now is whatever the loop last set.
                                                this.sppManager.socket = remote.createRfcommSocketToServiceRecord(this.sppManager.sppUuid);
                                                this.sppManager.connectPending = true;
                                                this.sppManager.executor.execute(new ConnectTask(this.sppManager, this.sppManager.socket, 0));
                                                break;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                sppState.setState(10);
                                            }
                                        }
                                        // Reached for each bonded device that does not match and
                                        // after a failed socket creation, so with no usable match
                                        // the result is 6.
                                        sppState.setState(6);
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            sppState.setState(18);
                        }
                        newState = sppState.state;
                    }
                } else {
                    newState = sppBefore;
                }
            }
        }

        // CDC is tried only when its link is not already live and either settingsBytes[2] or force
        // allows it.
        if (target == ConnectionType.USB_CDC && cdcBefore != 2 && (ProtocolConfig.settingsBytes[2] == 10 || force == 11)) {
            if (this.cdcManager.usbManager == null) {
                newState = 4;
                cdcState.setState(4);
            } else if (cdcBefore == 2) {
                newState = cdcBefore;
            } else {
                // 10 is the starting point: finding no matching driver gives 8, and any exception
                // during the search gives 6.
                cdcState.setState(10);
                DeviceTable filters = new DeviceTable(1);
                filters.entries.put(android.util.Pair.create(61525, 6), CdcDriver.class);

                filters.entries.put(android.util.Pair.create(61525, 9), CdcDriver.class);

                MultiDelegate finder = new MultiDelegate(22, filters);
                try {
                    ArrayList drivers = finder.findDrivers((UsbManager) this.cdcManager.usbManager);
                    if (drivers.size() > 0) {
                        if (drivers.get(0) == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    } else {
                        ((ConnectionState) this.cdcManager.state).setState(8);
                    }
                } catch (Exception e) {
                    ((ConnectionState) this.cdcManager.state).setState(6);
                    e.printStackTrace();
                }
                newState = ((ConnectionState) this.cdcManager.state).state;
            }
            // Only a CDC link that is now live changes which link sendData uses.
            if (((ConnectionState) this.cdcManager.state).state == 2) {
                updateActiveType();
            }
        }

        if (target == ConnectionType.USB_HID && stateBefore != 2) {
            if (ProtocolConfig.settingsBytes[1] == 10 || force == 11) {
                UsbLink linkObj = this.hidManager;
                android.content.Context ctx = linkObj.service;
                int base = linkObj.protocol.state;
                // base is the HID state at entry; a live link returns it unchanged.
                if (base != 2) {
                    UsbManager mgr = (UsbManager) ctx.getSystemService(android.content.Context.USB_SERVICE);
                    // Any half-open handle from an earlier try is released first. 6 stays the
                    // result when the USB service is missing or no usable device turns up.
                    this.hidManager.release();
                    this.hidManager.protocol.setState(6);
                    if (mgr != null) {
                        try {
                            ArrayList devices = new ArrayList(mgr.getDeviceList().values());
                            // Candidates are sorted by the two DeviceMatchScorer keys and then by
                            // name, so the same set of devices is always tried in the same order.
                            Comparator cmpVendor = Comparator.comparingInt(new DeviceMatchScorer(2));
                            Comparator cmpClass = cmpVendor.thenComparingInt(new DeviceMatchScorer(3));
                            Comparator cmpName = cmpClass.thenComparing(new DeviceNameFunction());
                            devices.sort(cmpName);

                            for (Object o : devices) {
                                UsbDevice dev = (UsbDevice) o;
                                boolean useful;
                                // Only vendor 61525 with product 6, 7, 8 or 9 counts. Other
                                // devices are skipped, as are those for which UsbRouter.fromDevice
                                // finds no interface.
                                if (dev.getVendorId() != 61525 || (dev.getProductId() != 6 && dev.getProductId() != 9 && dev.getProductId() != 7 && dev.getProductId() != 8)) {
                                    useful = false;
                                } else {
                                    useful = true;
                                }
                                if (!useful) continue;
                                UsbRouter hidInterface = UsbRouter.fromDevice(dev);
                                if (hidInterface == null) continue;
                                if (!mgr.hasPermission(dev)) {
                                    // The PendingIntent is FLAG_IMMUTABLE, which Android 12
                                    // and later require. The user's answer arrives as a broadcast,
                                    // so this call reports 14 and a later call connects.
                                    mgr.requestPermission(dev, PendingIntent.getBroadcast(ctx, 0, new Intent("com.google.android.HID.action.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE));
                                    this.hidManager.protocol.setState(14);
                                    newState = this.hidManager.protocol.state;
                                } else {
                                    this.hidManager.protocol.setState(3);
                                    this.hidManager.connection = mgr.openDevice(dev);
                                    this.hidManager.usbInterface = (UsbInterface) hidInterface.usbInterface;
                                    this.hidManager.inEndpoint = (UsbEndpoint) hidInterface.inEndpoint;
                                    this.hidManager.outEndpoint = (UsbEndpoint) hidInterface.outEndpoint;
                                    // The interface must be claimed before UsbRequest.initialize
                                    // binds the in endpoint, and only then is the reader started.
                                    // claimInterface with force true detaches a kernel driver that
                                    // holds the interface.
                                    if (this.hidManager.connection != null && this.hidManager.connection.claimInterface(this.hidManager.usbInterface, true)) {
                                        this.hidManager.request = new UsbRequest();
                                        // A failed initialize, like a failed open or claim,
                                        // releases the connection and sets 10.
                                        if (!this.hidManager.request.initialize(this.hidManager.connection, this.hidManager.inEndpoint)) {
                                            this.hidManager.release();
                                            this.hidManager.protocol.setState(10);
                                            newState = this.hidManager.protocol.state;
                                        } else {
                                            this.hidManager.protocol.setState(2);
                                            this.hidManager.reader = new UsbReadThread(this.hidManager);
                                            this.hidManager.reader.start();
                                            newState = this.hidManager.protocol.state;
                                        }
                                    } else {
                                        this.hidManager.release();
                                        this.hidManager.protocol.setState(10);
                                        newState = this.hidManager.protocol.state;
                                    }
                                }
                                // Only the first usable device is tried, whatever its outcome.
                                break;
                            }
                            // Replaces the per-branch values, so the result is the HID state as it
                            // now stands.
                            newState = this.hidManager.protocol.state;
                        } catch (SecurityException e) {
                            this.hidManager.release();
                            this.hidManager.protocol.setState(14);
                            newState = this.hidManager.protocol.state;
                        } catch (Exception e) {
                            this.hidManager.release();
                            this.hidManager.protocol.setState(10);
                            newState = this.hidManager.protocol.state;
                        }
                    } else {
                        newState = this.hidManager.protocol.state;
                    }
                } else {
                    newState = base;
                }
                if (this.hidManager.protocol.state == 2) {
                    updateActiveType();
                }
            }
        }
        // For example, with source 13 a HID change from 6 to 2 calls updateState, while a call
        // that changes no state skips it.
        if (source == 11) {
            updateState();
        } else if (source == 13 && (stateBefore != this.hidManager.protocol.state || cdcBefore != ((ConnectionState) this.cdcManager.state).state || sppBefore != this.sppManager.state.state)) {
            updateState();
        }
        return newState;
    }

    /**
     * Closes the target link only when it is live, at state 2; otherwise nothing changes and 10 is
     * returned. Each branch ends with updateActiveType so that sendData stops routing to the
     * closed link, and source 11 also calls updateState.
     */
    public final int disconnectDevice(ConnectionType target, int source) {
        int newState = 10;
        if (target == ConnectionType.USB_HID && this.hidManager.protocol.state == 2) {
            // Sent through sendData, which writes to activeType, so the message goes over the
            // currently active link before teardown.
            sendData(1, "0 17 0", new byte[0]);
            ConnectionState protoStatus = this.hidManager.protocol;
            newState = protoStatus.state;
            if (newState != 4) {
                protoStatus.setState(4);
                // The reader is flagged stopped and its pending UsbRequest cancelled so that a
                // wait on it returns; a failure to cancel is ignored and the handle is released
                // next.
                if (this.hidManager.reader != null) {
                    this.hidManager.reader.stopped = true;
                    try {
                        UsbRequest r = this.hidManager.reader.owner.request;
                        if (r != null) {
                            r.cancel();
                        }
                    } catch (Exception e) {
                    }
                    this.hidManager.reader = null;
                }
                this.hidManager.release();
                newState = 4;
            }
            updateActiveType();
        }

        if (target == ConnectionType.BLUETOOTH_SPP && this.sppManager.state.state == 2) {
            int curr = this.sppManager.state.state;
            if (curr == 4) {
                newState = curr;
            } else {
                try {
                    if (this.sppManager.readerThread != null) {
                        // stopped is set before the socket closes, so the reader's loop ends once
                        // the close unblocks readLine, and an end of stream posts no second
                        // teardown.
                        this.sppManager.readerThread.stopped = true;
                    }
                    this.sppManager.socket.close();
                    // A failed close sets 10 instead of 4.
                    this.sppManager.state.setState(4);
                    newState = this.sppManager.state.state;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.sppManager.state.setState(10);
                    newState = this.sppManager.state.state;
                }
            }
            updateActiveType();
        }

        if (target == ConnectionType.USB_CDC && ((ConnectionState) this.cdcManager.state).state == 2) {
            sendData(1, "0 17 1", new byte[0]);
            newState = ((ConnectionState) this.cdcManager.state).state;
            if (newState != 4) {
                // always fails, leaving the link in the error state
                try {
                    throw null;
                } catch (Exception e) {
                    ((ConnectionState) this.cdcManager.state).setState(10);
                    newState = ((ConnectionState) this.cdcManager.state).state;
                }
            }
            updateActiveType();
        }

        if (source == 11) {
            updateState();
        }

        return newState;
    }

    /**
     * Writes to the link in activeType, not to a named target. sendType 1 sends the bytes of text
     * and 0 sends bin; on SPP any other sendType waits 500 ms and returns 10. SPP returns 9 after
     * a successful write and 10 otherwise. HID returns the result of sendPacket, and CDC and all
     * remaining cases return 10.
     */
    public final int sendData(int sendType, String text, byte[] bin) {
        ConnectionType type = this.activeType;
        if (type == ConnectionType.USB_HID) {
            if (this.hidManager != null) {
                if (sendType == 1) {
                    return this.hidManager.sendPacket(text.getBytes());
                }
                if (sendType == 0) {
                    return this.hidManager.sendPacket(bin);
                }
            }
        } else if (type == ConnectionType.BLUETOOTH_SPP) {
            if (this.sppManager != null) {
                ConnectionStatus errStatus = ConnectionStatus.ERROR_OUT;
                ConnectionStatus okStatus = ConnectionStatus.SUCCESS_OUT;
                if (sendType == 1) {
                    ReaderThread receiver = this.sppManager.readerThread;
                    if (receiver.manager.state.state == 2) {
                        byte[] payload = text.getBytes();
                        // Frame layout is 0x02, type 33, 100, payload, 0x04. Type 33 is '!', which
                        // Frame reads as plain text. For example, "0 5 " (4 bytes) becomes the 8
                        // bytes 2,33,100,'0',' ','5',' ',4. Text of 255 bytes or more is not sent
                        // and returns 10 with no status posted.
                        if (payload.length < 255) {
                            try {
                                byte[] packet = new byte[payload.length + 4];
                                packet[0] = 2;
                                packet[1] = 33;
                                packet[2] = 100;
                                System.arraycopy(payload, 0, packet, 3, payload.length);
                                packet[3 + payload.length] = 4;
                                receiver.output.write(packet);
                                // Success is recorded directly in the link state; failures go
                                // through postStatus to the main thread.
                                receiver.manager.state.recordEvent(okStatus);
                                return 9;
                            } catch (Exception e) {
                                receiver.postStatus(errStatus);
                                return 10;
                            }
                        }
                    }
                } else {
                    if (sendType != 0) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException intrEx) {
                        }
                        return 10;
                    }
                    ReaderThread receiver = this.sppManager.readerThread;
                    if (receiver.manager.state.state == 2) {
                        // The 255 limit applies to bin before Base64 encoding, so the frame can be
                        // longer: 254 bytes encode to 340 characters, giving a 344-byte frame.
                        // Type 37 is '%', which Frame decodes as Base64.
                        if (bin.length < 255) {
                            try {
                                byte[] encoded = Base64.encode(bin, Base64.NO_WRAP);
                                byte[] framed = new byte[encoded.length + 4];
                                framed[0] = 2;
                                framed[1] = 37;
                                framed[2] = 100;
                                System.arraycopy(encoded, 0, framed, 3, encoded.length);
                                framed[3 + encoded.length] = 4;
                                receiver.output.write(framed);
                                receiver.manager.state.recordEvent(okStatus);
                                return 9;
                            } catch (Exception e) {
                                receiver.postStatus(errStatus);
                                return 10;
                            }
                        }
                        // Unlike the text path, binary data that is too long posts ERROR_OUT.
                        receiver.postStatus(errStatus);
                        return 10;
                    }
                }
            }
        } else if (type == ConnectionType.USB_CDC) {
            // CDC writes only while its link is live, and it reports 10 either way.
            if (((ConnectionState) this.cdcManager.state).state == 2) {
                if (sendType == 1) {
                    this.cdcManager.send(text.getBytes());
                    return 10;
                }
                if (sendType == 0) {
                    this.cdcManager.send(bin);
                }
            }
        }
        return 10;
    }

    /**
     * Priority is HID, then CDC, then SPP. With HID and SPP both at state 2, HID is chosen; with
     * no link at 2 the type is NONE.
     */
    public final void updateActiveType() {
        if (this.hidManager.protocol.state == 2) {
            this.activeType = ConnectionType.USB_HID;
        } else if (((ConnectionState) this.cdcManager.state).state == 2) {
            this.activeType = ConnectionType.USB_CDC;
        } else if (this.sppManager.state.state == 2) {
            this.activeType = ConnectionType.BLUETOOTH_SPP;
        } else {
            this.activeType = ConnectionType.NONE;
        }
    }

    /**
     * While any link is live, runs its setup once for each new active link or after a full drop,
     * then sends "0 5 " on every call. When all links are down, undoes the setup once, guarded by
     * hidState 2, so repeated calls do nothing.
     */
    public final void updateState() {
        if (this.sppManager.state.state == 2 || ((ConnectionState) this.cdcManager.state).state == 2 || this.hidManager.protocol.state == 2) {
            if (this.hidState == 4 || this.pendingType != this.activeType) {
                this.pendingType = this.activeType;
                ReceiverContext ctx = this.bridge;
                DeviceController dc = ctx.controller;
                // A DispatchThread is started only when none is marked running, so switching links
                // keeps the running one.
                if (dc.connState == 12) {
                    dc.connState = 11;
                    ctx.thread = new DispatchThread(ctx);
                    ctx.thread.start();
                }
                this.hidState = 2;
                this.usbRouter.refresh();
            }
            sendData(1, "0 5 ", new byte[0]);
        } else {
            if (this.hidState == 2) {
                this.pendingType = ConnectionType.NONE;
                this.hidState = 4;
                ReceiverContext ctx = this.bridge;
                DispatchThread thd = ctx.thread;
                if (thd != null) {
                    // The thread is only flagged to stop; resetting connState to 12 lets the next
                    // live link start a fresh one.
                    thd.stopped = true;
                    ctx.controller.connState = 12;
                }
                // No link is at 2 here, so activeType becomes NONE.
                updateActiveType();
                this.usbRouter.refresh();
            }
        }
    }
}
