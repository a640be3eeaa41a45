/*
 * Reads one UVC control value by index: 0 gamma, 1 gain, 2 sharpness, 3 brightness, 4 backlight
 * compensation, 5 contrast, 6 saturation, and any other index hue. This order differs from the
 * other Uvc helpers, so an index must be matched to each class.
 */
package app.camera.callbacks;

import com.serenegiant.usb.UVCControl;

import java.util.function.IntSupplier;

public final class UvcGetter implements IntSupplier {
  public final int index;
  public final UVCControl control;

  public UvcGetter(UVCControl control, int index) {
    this.index = index;
    this.control = control;
  }

  @Override
  public int getAsInt() {
    switch (index) {
      case 0: return control.getGamma();
      case 1: return control.getGain();
      case 2: return control.getSharpness();
      case 3: return control.getBrightness();
      case 4: return control.getBacklightComp();
      case 5: return control.getContrast();
      case 6: return control.getSaturation();
      default: return control.getHue();
    }
  }
}
