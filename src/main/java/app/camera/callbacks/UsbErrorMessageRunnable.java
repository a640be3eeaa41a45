/*
 * Passes a USB monitor result on to the activity. Kind 0 and kind 1 each show their own status
 * message, and any other kind calls openUsbCamera. Every kind first checks isActiveMonitor, so a
 * result from a monitor that has since been replaced does nothing.
 */
package app.camera.callbacks;

/** USB monitor results handled by the camera activity. */
public final class UsbErrorMessageRunnable implements Runnable {
    public final int kind;
    public final UsbConnectListener connection;
    public UsbErrorMessageRunnable(UsbConnectListener connection, int kind) { this.kind = kind; this.connection = connection; }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // USB access was not granted
                UsbConnectListener usbConnectListener = connection;
                // The two status kinds differ only in the message they show.
                if (usbConnectListener.isActiveMonitor()) {
                    usbConnectListener.activity.showStatus("USB-\u0434\u043e\u0441\u0442\u0443\u043f \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0451\u043d. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c\u00bb.");
                    break;
                }
                break;
            }
            case 1: { // USB connection error
                UsbConnectListener usbConnectListener = connection;
                if (usbConnectListener.isActiveMonitor()) {
                    usbConnectListener.activity.showStatus("\u041e\u0448\u0438\u0431\u043a\u0430 USB-\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c\u00bb.");
                    break;
                }
                break;
            }
            default: { // open the camera
                UsbConnectListener usbConnectListener = connection;
                // This check is the only gate before openUsbCamera. A result from an inactive
                // monitor therefore cannot open a camera in the current activity.
                if (usbConnectListener.isActiveMonitor()) {
                    usbConnectListener.activity.openUsbCamera();
                    break;
                }
                break;
            }
        }
    }
}
