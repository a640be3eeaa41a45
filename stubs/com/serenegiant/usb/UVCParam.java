// Stand-in for the UVC camera library's open parameters (com.serenegiant.usb.UVCParam).
package com.serenegiant.usb;

public class UVCParam {
    public int quirks;

    public void setQuirks(int quirks) {
        this.quirks = quirks;
    }
}
