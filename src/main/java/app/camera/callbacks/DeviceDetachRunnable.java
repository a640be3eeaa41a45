/*
 * Reacts to a USB device going away. Kind 0 clears the camera state and then either finishes the
 * activity or, if a selectable camera is still listed, shows a status message. Any other kind just
 * finishes. Both kinds act only while the listener is the active monitor and the lost device's
 * name equals the activity's deviceName, so events from a replaced monitor or from another device
 * change nothing.
 */
package app.camera.callbacks;

import android.hardware.usb.UsbDevice;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Handles the loss of the activity's camera device. */
public final class DeviceDetachRunnable implements Runnable {
    public final int kind;
    public final UsbConnectListener connection;
    public final UsbDevice device;
    public DeviceDetachRunnable(UsbConnectListener connection, UsbDevice device, int kind) { this.kind = kind; this.connection = connection; this.device = device; }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // our camera disconnected: finish, or offer a retry if another camera is available
                UsbConnectListener usbConnectListener = connection;
                RearCameraActivity rearCameraActivity = usbConnectListener.activity;
                // The name match ties the event to the open camera. Clearing deviceName right
                // after means a second event for the same device no longer matches and is ignored.
                if (usbConnectListener.isActiveMonitor() && device != null && device.getDeviceName().equals(rearCameraActivity.deviceName)) {
                    rearCameraActivity.deviceName = null;
                    rearCameraActivity.cancelFrames();
                    // The USB device list is read again and searched. A null result means no
                    // camera is left to try again with, so the activity finishes instead of
                    // offering a retry.
                    UsbDevice selectedDevice = android.support.v4.media.session.a_2.findSelectedDevice(rearCameraActivity, android.support.v4.media.session.a_2.listUsbDevices(rearCameraActivity));
                    if (selectedDevice == null) {
                        rearCameraActivity.finish();
                    } else {
                        rearCameraActivity.showStatus("\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0441 \u043a\u0430\u043c\u0435\u0440\u043e\u0439 \u0437\u0430\u043a\u0440\u044b\u0442\u043e. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c\u00bb.");
                    }
                    break;
                }
                break;
            }
            default: { // our camera detached: finish
                UsbConnectListener usbConnectListener = connection;
                RearCameraActivity rearCameraActivity = usbConnectListener.activity;
                // This has the same guard as kind 0, but there is no search for another device: a
                // match always ends the activity.
                if (usbConnectListener.isActiveMonitor() && device != null && device.getDeviceName().equals(rearCameraActivity.deviceName)) {
                    rearCameraActivity.deviceName = null;
                    rearCameraActivity.cancelFrames();
                    rearCameraActivity.finish();
                    break;
                }
                break;
            }
        }
    }
}
