/*
 * Runs on the main thread once a USB device has opened, and passes the camera opening to the
 * activity's camera handler together with the control block and the preview surface.
 */
package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;

import app.camera.callbacks.UsbConnectListener;
import app.camera.callbacks.UvcOpenRunnable;
import ru.dalbedor.pm.camera.RearCameraActivity;

/** Main-thread onDeviceOpen: starts opening the camera on the camera thread. */
public final class DeviceOpenRunnable implements Runnable {
    public final UsbConnectListener connection;
    public final UsbDevice device;
    public final USBMonitor.UsbControlBlock ctrlBlock;
    public DeviceOpenRunnable(UsbConnectListener connection, UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) { this.connection = connection; this.device = device; this.ctrlBlock = ctrlBlock; }

    @Override
    public final void run() {
        // All checks read the activity's state at the time this runs. The null test on device
        // comes before getDeviceName, and if any check fails nothing is posted.
        RearCameraActivity rearCameraActivity = connection.activity;
        // Only the device this opening asked for, while the monitor is current and the surface
        // is there to draw on; the current sequence goes with the task.
        if (connection.isActiveMonitor() && device != null && device.getDeviceName().equals(rearCameraActivity.deviceName)
                && rearCameraActivity.textureView.isAvailable()) {
            // The surface texture and the sequence are read here on the main thread, before the
            // task moves to the camera thread.
            rearCameraActivity.cameraHandler.post(new UvcOpenRunnable(rearCameraActivity, rearCameraActivity.sequence,
                    ctrlBlock, rearCameraActivity.textureView.getSurfaceTexture(), 0));
        }
    }
}
