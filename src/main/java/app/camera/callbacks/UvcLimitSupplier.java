/*
 * Refreshes and returns the limits of one UVC control, chosen in the same index order as
 * UvcEnableSupplier: 0 brightness, 1 gamma, 2 gain, 3 backlight compensation, 4 contrast, 5
 * sharpness, 6 saturation, and any other index hue.
 */
package app.camera.callbacks;

import com.serenegiant.usb.UVCControl;

import java.util.function.Supplier;

public final class UvcLimitSupplier implements Supplier {
  public final int index;
  public final UVCControl control;

  public UvcLimitSupplier(UVCControl control, int index) {
    this.index = index;
    this.control = control;
  }

  @Override
  public Object get() {
    switch (index) {
      case 0: return control.updateBrightnessLimit();
      case 1: return control.updateGammaLimit();
      case 2: return control.updateGainLimit();
      case 3: return control.updateBacklightCompLimit();
      case 4: return control.updateContrastLimit();
      case 5: return control.updateSharpnessLimit();
      case 6: return control.updateSaturationLimit();
      default: return control.updateHueLimit();
    }
  }
}
