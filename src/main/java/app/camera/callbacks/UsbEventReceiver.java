/*
 * One BroadcastReceiver serves two owners, chosen by the constructor. Kind 0 finishes the activity
 * when the detached device's name equals deviceName. Kind 1 dispatches on the intent action for a
 * DeviceController: adapter state drives the SPP manager, and a detach of a device with a matching
 * vendor and product id drops the HID and CDC connections. The two command actions forward text or
 * bytes to sendData, and the app state action sets the static EngineBridge.status.
 */
package app.camera.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.bluetooth.DeviceController;

import messaging.EngineBridge;

import protocol.ConnectionType;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Camera detach for the activity; adapter, USB and command broadcasts for the device controller. */
public final class UsbEventReceiver extends BroadcastReceiver {
    public final int kind;
    /**
     * Holds either the activity or the DeviceController. onReceive casts it back to the type that
     * matches kind, so owner and kind must always be set together by the same constructor.
     */
    public final Object owner;
    /** Finishes the activity when its camera is detached. */
    public UsbEventReceiver(RearCameraActivity activity) { this.kind = 0; this.owner = activity; }

    /** Bluetooth adapter state, USB detach and send commands for the controller. */
    public UsbEventReceiver(DeviceController d) { this.kind = 1; this.owner = d; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: { // the camera was unplugged -> finish
                RearCameraActivity rearCameraActivity = (RearCameraActivity) owner;
                // If the device extra is missing or names another device, the activity keeps
                // running.
                UsbDevice usbDevice = intent.getParcelableExtra("device");
                if (usbDevice != null && usbDevice.getDeviceName().equals(rearCameraActivity.deviceName)) {
                    rearCameraActivity.cancelFrames();
                    rearCameraActivity.finish();
                    break;
                }
                break;
            }
            default: {
                DeviceController d = (DeviceController) owner;
                // Null intents, null actions and actions not listed below are ignored.
                if (intent == null) break;
                String action = intent.getAction();
                if (action == null) break;
                String data;
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        // ERROR is the default when the extra is missing. It matches neither
                        // STATE_OFF nor STATE_ON, so nothing happens.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_OFF) {
                            d.disconnectDevice(ConnectionType.BLUETOOTH_SPP, 11);
                            // Besides disconnecting, the queued connect runnable is removed and
                            // connecting is cleared, so no connect attempt runs while the adapter
                            // is off. STATE_ON later starts a fresh connect.
                            d.sppManager.mainHandler.removeCallbacks(d.sppManager.connectRunnable);
                            d.sppManager.connecting = false;
                        } else if (state == BluetoothAdapter.STATE_ON) {
                            d.sppManager.startConnect();
                        }
                        break;
                    }
                    case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (usbDevice == null) break;
                        // Our device by vendor + product id: drop its HID and CDC connections.
                        if (usbDevice.getVendorId() == 61525 && (usbDevice.getProductId() == 6 || usbDevice.getProductId() == 9 || usbDevice.getProductId() == 7 || usbDevice.getProductId() == 8)) {
                            d.disconnectDevice(ConnectionType.USB_HID, 12);
                            d.disconnectDevice(ConnectionType.USB_CDC, 11);
                        }
                        break;
                    }
                    case "ru.dalbedor.service.command_send":
                        data = intent.getStringExtra("data");
                        if (data != null) {
                            // Text is sent with an empty byte array, and bytes are sent with an
                            // empty string, so each call carries one payload. A missing data extra
                            // sends nothing.
                            d.sendData(1, data, new byte[0]);
                        }
                        break;
                    case "ru.dalbedor.service.command_send_bytes":
                        byte[] byteArrayExtra = intent.getByteArrayExtra("data");
                        if (byteArrayExtra != null) {
                            d.sendData(0, "", byteArrayExtra);
                        }
                        break;
                    case "ru.dalbedor.service.flutter_app_state":
                        // Only the exact values "app close" and "app start" change status, to 0
                        // and 1. Any other or missing state leaves status as it was. status is
                        // static, so every reader sees the last value set by any receiver.
                        if ((data = intent.getStringExtra("state")) != null && !"app start".equals(data) && "app close".equals(data)) {
                            EngineBridge.status = 0;
                        } else if ("app start".equals(data)) {
                            EngineBridge.status = 1;
                        }
                        break;
                }
                break;
            }
        }
    }
}
