// Stand-in for the USB-serial library's CdcAcmSerialDriver: a driver bound to one device.
package drivers;

import android.hardware.usb.UsbDevice;

public final class CdcDriver {
    public final UsbDevice device;

    public CdcDriver(UsbDevice device) {
        this.device = device;
    }
}
