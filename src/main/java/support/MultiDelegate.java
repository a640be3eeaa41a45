/*
 * Serves either as a context holder (kind 0) or as a USB device prober, and each constructor fills
 * only the fields its kind uses. findDrivers walks the attached devices, looks up each vendor and
 * product pair in the table, and builds a driver for each match by reflection.
 */
package support;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import java.util.ArrayList;

import tables.DeviceTable;

/**
 * kind 0 hands a context to the protocol core; any other kind is the USB-serial prober that
 * matches attached devices against a DeviceTable.
 */
public final class MultiDelegate {
    public final int kind;
    public final Context context;
    public final DeviceTable table;

    public MultiDelegate(Context context) {
        this.kind = 0;
        this.context = context;
        this.table = null;
    }

    public MultiDelegate(int kind, DeviceTable table) {
        this.kind = kind;
        this.context = null;
        this.table = table;
    }

    /** One driver, made from the table's class, for each attached device whose (vendor, product) is listed. */
    public ArrayList findDrivers(UsbManager manager) throws Exception {
        ArrayList drivers = new ArrayList();
        for (UsbDevice device : manager.getDeviceList().values()) {
            // Needs the table constructor: on a kind-0 instance table is null and this throws
            // NullPointerException. Pair compares by its two Integer values.
            Class cls = table.entries.get(Pair.create(device.getVendorId(), device.getProductId()));
            if (cls != null) {
                // The listed class must have a public constructor taking a UsbDevice; otherwise
                // the reflection exception propagates and no list is returned.
                drivers.add(cls.getConstructor(UsbDevice.class).newInstance(device));
            }
        }
        return drivers;
    }
}
