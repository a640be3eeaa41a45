/*
 * Writes a value to one UVC control by index: 0 hue, 1 gamma, 2 gain, 3 backlight compensation, 4
 * brightness, 5 contrast, 6 sharpness, and any other index saturation. This order matches neither
 * UvcGetter nor UvcEnableSupplier.
 */
package app.camera.callbacks;

import com.serenegiant.usb.UVCControl;

import java.util.function.IntConsumer;

public final class UvcSetter implements IntConsumer {
  public final int index;
  public final UVCControl control;

  public UvcSetter(UVCControl control, int index) {
    this.index = index;
    this.control = control;
  }

  @Override
  public void accept(int value) {
    switch (index) {
      case 0:
        control.setHue(value);
        break;
      case 1:
        control.setGamma(value);
        break;
      case 2:
        control.setGain(value);
        break;
      case 3:
        control.setBacklightComp(value);
        break;
      case 4:
        control.setBrightness(value);
        break;
      case 5:
        control.setContrast(value);
        break;
      case 6:
        control.setSharpness(value);
        break;
      default:
        control.setSaturation(value);
    }
  }
}
