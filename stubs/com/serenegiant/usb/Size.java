// Stand-in for the UVC camera library's preview mode (com.serenegiant.usb.Size).
package com.serenegiant.usb;

import java.util.List;

public class Size {
    /** Frame format: 5 YUYV, 7 MJPEG (the library's frame descriptor subtypes). */
    public final int type;
    public final int width;
    public final int height;
    public final int fps;
    public final List<Integer> fpsList;

    public Size(int type, int width, int height, int fps, List<Integer> fpsList) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.fpsList = fpsList;
    }
}
