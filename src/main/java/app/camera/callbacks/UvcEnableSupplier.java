/*
 * Reports the enable flag of one UVC image control, chosen by index: 0 brightness, 1 gamma, 2
 * gain, 3 backlight compensation, 4 contrast, 5 sharpness, 6 saturation, and any other index hue.
 */
package app.camera.callbacks;

import com.serenegiant.usb.UVCControl;

import java.util.function.BooleanSupplier;

public final class UvcEnableSupplier implements BooleanSupplier {
  public final int index;
  public final UVCControl control;

  public UvcEnableSupplier(UVCControl control, int index) {
    this.index = index;
    this.control = control;
  }

  @Override
  public boolean getAsBoolean() {
    switch (index) {
      case 0: return control.isBrightnessEnable();
      case 1: return control.isGammaEnable();
      case 2: return control.isGainEnable();
      case 3: return control.isBacklightCompEnable();
      case 4: return control.isContrastEnable();
      case 5: return control.isSharpnessEnable();
      case 6: return control.isSaturationEnable();
      default: return control.isHueEnable();
    }
  }
}
