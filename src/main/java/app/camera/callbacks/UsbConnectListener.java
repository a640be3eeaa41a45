/*
 * Forwards every USB monitor callback to the main handler as a runnable. Attach, cancel and error
 * post a UsbErrorMessageRunnable with modes 2, 0 and 1. Detach and close post a
 * DeviceDetachRunnable with modes 1 and 0. Open posts a DeviceOpenRunnable carrying the control
 * block.
 */
package app.camera.callbacks;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class UsbConnectListener implements USBMonitor.OnDeviceConnectListener {
  public final RearCameraActivity activity;
  public final USBMonitor[] monitors;

  public UsbConnectListener(RearCameraActivity activity, USBMonitor[] monitors) {
    this.activity = activity;
    this.monitors = monitors;
  }

  /**
   * True only while the activity is started and its current monitor is the one held in
   * monitors[0], so callbacks from a replaced monitor can be told apart.
   */
  public boolean isActiveMonitor() {
    return activity.started && activity.usbMonitor == monitors[0];
  }

  @Override
  public void onAttach(UsbDevice device) {
    activity.mainHandler.post(
        new UsbErrorMessageRunnable(this, 2));
  }

  @Override
  public void onDetach(UsbDevice device) {
    activity.mainHandler.post(
        new DeviceDetachRunnable(this, device, 1));
  }

  @Override
  public void onDeviceOpen(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
    activity.mainHandler.post(
        new com.serenegiant.usb.DeviceOpenRunnable(this, device, ctrlBlock));
  }

  @Override
  public void onDeviceClose(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
    activity.mainHandler.post(
        new DeviceDetachRunnable(this, device, 0));
  }

  @Override
  public void onCancel(UsbDevice device) {
    activity.mainHandler.post(
        new UsbErrorMessageRunnable(this, 0));
  }

  @Override
  public void onError(UsbDevice device, USBMonitor.USBException error) {
    activity.mainHandler.post(
        new UsbErrorMessageRunnable(this, 1));
  }
}
