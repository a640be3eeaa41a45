package app.camera.callbacks;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.Size;

import java.util.function.ToIntFunction;

/** Scores used to pick a preview size, a value near 30 and a USB device (lower is better). */
public final class DeviceMatchScorer implements ToIntFunction {
    public final int kind;
    public DeviceMatchScorer(int kind) { this.kind = kind; }

    @Override
    public final int applyAsInt(Object object) {
        switch (kind) {
            case 0: { // preview size: type 5 first, then closest to 640x480
                Size size = (Size) object;
                // The type penalty of 10,000,000 outweighs any size difference, and each pixel of
                // width miss weighs 480 times a pixel of height. Example: 320x240 of type 5 scores
                // 320*480+240 = 153,840.
                return (size.type != 5 ? 10000000 : 0) + (Math.abs(size.width - 640) * 480) + Math.abs(size.height - 480);
            }
            case 1: { // value closest to 30
                Integer num = (Integer) object;
                return Math.abs(num.intValue() - 30);
            }
            case 2: { // product id 7 or 8 scores 1, others 0
                int pid = ((UsbDevice) object).getProductId();
                // Lower is better, so product ids 7 and 8 rank after all others.
                return (pid == 7 || pid == 8) ? 1 : 0;
            }
            default: { // product id
                return ((UsbDevice) object).getProductId();
            }
        }
    }
}
