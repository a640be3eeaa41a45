/*
 * Two uses share one class. An instance built with the service and controller keeps the service in
 * the foreground under notification id 1, and refresh reposts under that id so the text follows
 * the controller's active link type. fromDevice instead returns a bare instance holding a HID
 * interface and its two interrupt endpoints.
 */
package host;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;

import app.bluetooth.DeviceController;
import dalbedor.Service.DalbedorService;
import protocol.ConnectionType;

/**
 * The service's USB/link router: keeps the service in the foreground with a notification of the
 * active link. fromDevice describes a device's HID interface and its interrupt endpoints.
 */
public final class UsbRouter {
    public final DalbedorService service;
    public final DeviceController controller;
    /**
     * Set only by the private constructor and stored as Object, so readers cast them back to
     * UsbInterface and UsbEndpoint.
     */
    public Object usbInterface;
    public Object inEndpoint;
    public Object outEndpoint;

    public UsbRouter(DalbedorService service, DeviceController controller) {
        this.service = service;
        this.controller = controller;
    }

    private UsbRouter(UsbInterface usbInterface, UsbEndpoint in, UsbEndpoint out) {
        // Instances made here have no service or controller, so only their interface and endpoint
        // fields are meaningful.
        this(null, null);
        this.usbInterface = usbInterface;
        this.inEndpoint = in;
        this.outEndpoint = out;
    }

    /** The first HID interface with an interrupt IN and OUT endpoint, or null. */
    public static UsbRouter fromDevice(UsbDevice device) {
        // Interfaces are scanned in device order, and the first one with both endpoints wins. For
        // example, a HID interface with only an IN endpoint is skipped, and the next one with IN
        // and OUT is returned.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_HID) continue;
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    // Only the first interrupt endpoint in each direction is kept; any later ones
                    // are ignored.
                    if (in == null) in = ep;
                } else if (out == null) {
                    out = ep;
                }
            }
            if (in != null && out != null) {
                return new UsbRouter(intf, in, out);
            }
        }
        return null;
    }

    public final void start() {
        // Id 1 makes this the same notification that refresh replaces.
        service.startForeground(1, build());
    }

    public final void refresh() {
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, build());
    }

    private Notification build() {
        ConnectionType type = controller.activeType;
        String text;
        if (type == ConnectionType.USB_HID) {
            text = "Подключено по USB (HID)";
        } else if (type == ConnectionType.USB_CDC) {
            text = "Подключено по USB (CDC)";
        } else if (type == ConnectionType.BLUETOOTH_SPP) {
            text = "Подключено по Bluetooth";
        } else {
            // Any other active type, or null, reads as no connection.
            text = "Нет подключения";
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every build; creating a channel that already exists does
            // not add a second one.
            nm.createNotificationChannel(new NotificationChannel("dalbedor_service", "Связь с устройством", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, "dalbedor_service");
        } else {
            builder = new Notification.Builder(service);
        }
        // The title is the app's label, and the notification is ongoing, so it cannot be swiped
        // away.
        return builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
