/*
 * Holds one of two unrelated roles, chosen by the constructor: a set of UVC image controls, or a
 * USB CDC link holder. For kind 0 the constructor probes each control once and keeps only the
 * enabled ones, each with its range and its get and set handles. Callers then read values as
 * percentages through getParams or currentValues, and write them through setValue or apply. Kind 1
 * only stores the service context, a fresh USB CDC ConnectionState and the system USB manager.
 */
package app.camera.callbacks;

import android.content.Context;
import android.util.Log;

import com.serenegiant.usb.UVCControl;

import java.util.ArrayList;

import app.bluetooth.ConnectionState;
import app.bluetooth.DeviceController;
import dalbedor.Service.DalbedorService;
import limits.ValueRange;
import protocol.ConnectionType;

/**
 * Kind 0: the image controls of an opened UVC card, shown in percent of each control's range.
 * Kind 1: the USB CDC link of the device controller (state and usbManager are its Object fields).
 */
public final class ImageControls {
    public final int kind;
    public Context context;
    public UVCControl control;
    /**
     * Filled once by the kind-0 constructor in the order listed there, without the disabled
     * controls; null for kind 1.
     */
    public ArrayList<ControlEntry> entries;
    // CDC-link role (kind 1).
    public DeviceController controller;
    public Object state;
    public Object usbManager;

    public ImageControls(DalbedorService service, DeviceController controller) {
        this.kind = 1;
        this.context = service;
        this.controller = controller;
        this.state = new ConnectionState(ConnectionType.USB_CDC);
        // Stored as Object, so readers cast it back to a UsbManager.
        this.usbManager = service.getSystemService(Context.USB_SERVICE);
    }

    /** Sends over the CDC port; DeviceController opens none, so the attempt is only logged. */
    public void send(byte[] data) {
        Log.d("cdc", "send " + data.length + " bytes");
    }

    public ImageControls(Context context, UVCControl control) {
        this.kind = 0;
        this.context = context;
        this.control = control;
        this.entries = new ArrayList<>();
        // Each control's index in UvcEnableSupplier/UvcLimitSupplier, UvcGetter and UvcSetter.
        addControl("brightness", "Яркость", 0, 3, 4);
        addControl("contrast", "Контраст", 4, 5, 5);
        addControl("sharpness", "Резкость", 5, 2, 6);
        addControl("gain", "Усиление", 2, 1, 2);
        addControl("gamma", "Гамма", 1, 0, 1);
        addControl("backlight", "Компенсация засветки", 3, 4, 3);
        addControl("saturation", "Насыщенность", 6, 6, 7);
        addControl("hue", "Оттенок", 7, 7, 0);
    }

    /**
     * index picks the enable flag and the limits, while getter and setter have their own
     * numbering. Brightness, for example, uses 0 for its limits, 3 to read and 4 to write.
     */
    private void addControl(String name, String label, int index, int getter, int setter) {
        // Only the controls the card reports as enabled are offered.
        if (!new UvcEnableSupplier(control, index).getAsBoolean()) return;
        ValueRange range = (ValueRange) new UvcLimitSupplier(control, index).get();
        entries.add(new ControlEntry(name, label, range, new UvcGetter(control, getter), new UvcSetter(control, setter)));
    }

    /** Every control with its current value; throws when the card does not return one. */
    public ArrayList<Preset> getParams() {
        ArrayList<Preset> params = new ArrayList<>();
        for (ControlEntry entry : entries) {
            params.add(new Preset(toPercent(entry, entry.readValidated()), entry.name, entry.label));
        }
        return params;
    }

    /** The current values of the controls the card answers for; the others are left out. */
    public ArrayList<Preset> currentValues() {
        ArrayList<Preset> values = new ArrayList<>();
        for (ControlEntry entry : entries) {
            try {
                values.add(new Preset(toPercent(entry, entry.readValidated()), entry.name, entry.label));
            } catch (RuntimeException ignored) {
                // ApplyPresetTask falls back to the slider's value for this control.
            }
        }
        return values;
    }

    /** Sets the control to the given percent of its range, 0 at min and 100 at max. */
    public void setValue(ControlEntry entry, int percent) {
        ValueRange range = entry.range;
        // Example: a range of 0 to 255 at 50 percent gives 0 + round(127.5) = 128.
        entry.setter.accept(range.min + Math.round((range.max - range.min) * percent / 100f));
    }

    /** Sets every control back to the card's default. */
    public void apply() {
        for (ControlEntry entry : entries) {
            // def comes from the range that was read when the control was added.
            entry.setter.accept(entry.range.def);
        }
    }

    public static int toPercent(ControlEntry entry, int value) {
        // Inverse of setValue: 128 in a range of 0 to 255 gives round(50.2) = 50, so a round trip
        // returns the same percent.
        return Math.round((value - entry.range.min) * 100f / (entry.range.max - entry.range.min));
    }
}
