// Stand-in for the UVC camera library's camera (com.serenegiant.usb.UVCCamera): a plain device with fixed modes.
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    public final UVCParam param;
    public USBMonitor.UsbControlBlock block;
    public UVCControl control;
    public Size previewSize;
    public SurfaceTexture previewTexture;
    public boolean previewing;

    public UVCCamera(UVCParam param) {
        this.param = param;
    }

    public static int getRecommendedPlatformQuirks() {
        return 0;
    }

    /** Returns 0 on success, or a negative UVC error code. */
    public synchronized int open(USBMonitor.UsbControlBlock block) {
        if (this.block != null) return -6; // busy
        if (block == null || block.getConnection() == null) return -4; // no device
        this.block = block;
        control = new UVCControl();
        return 0;
    }

    /** The modes the card offers once open. */
    public synchronized List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        if (block == null) return sizes;
        // Fixed modes here; the library reads them from the camera.
        sizes.add(new Size(7, 1280, 720, 30, Arrays.asList(30, 15)));
        sizes.add(new Size(5, 320, 240, 30, Arrays.asList(30)));
        sizes.add(new Size(5, 640, 480, 60, Arrays.asList(60, 25, 15)));
        sizes.add(new Size(7, 640, 480, 30, Arrays.asList(30)));
        return sizes;
    }

    public synchronized void setPreviewSize(Size size) {
        for (Size mode : getSupportedSizeList()) {
            if (mode.type == size.type && mode.width == size.width && mode.height == size.height
                    && mode.fpsList.contains(size.fps)) {
                previewSize = size;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported preview mode");
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    public synchronized void startPreview() {
        if (block == null || previewSize == null || previewTexture == null) {
            throw new IllegalStateException("camera not ready for preview");
        }
        // Only a flag is set: no frames reach the texture, unlike the library's streaming preview.
        previewing = true;
    }

    public synchronized UVCControl getControl() {
        return control;
    }

    public synchronized void destroy(boolean isSilent) {
        previewing = false;
        previewTexture = null;
        control = null;
        block = null;
    }
}
