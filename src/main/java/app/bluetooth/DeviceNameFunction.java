/*
 * Maps a USB device to its device name, for use as a Function.
 */
package app.bluetooth;

import android.hardware.usb.UsbDevice;

import java.util.function.Function;

public final class DeviceNameFunction implements Function<UsbDevice, String> {
    @Override
    public String apply(UsbDevice d) {
        return d.getDeviceName();
    }
}
