// Stand-in for the UVC camera library's processing-unit controls (com.serenegiant.usb.UVCControl): a plain card.
package com.serenegiant.usb;

import limits.ValueRange;

/**
 * Values live in this array here; the library reads and writes them on the camera over USB.
 */
public class UVCControl {
    // Per control: min, max, default, current value, enabled. Gain and hue are absent on this card.
    private final int[][] controls = {
        {-64, 64, 0, 0, 1},     // 0 brightness
        {0, 95, 32, 32, 1},     // 1 contrast
        {0, 7, 3, 3, 1},        // 2 sharpness
        {0, 100, 0, 0, 0},      // 3 gain
        {100, 300, 100, 100, 1}, // 4 gamma
        {0, 2, 1, 1, 1},        // 5 backlight compensation
        {0, 100, 64, 64, 1},    // 6 saturation
        {-180, 180, 0, 0, 0},   // 7 hue
    };

    private synchronized int get(int id) { return controls[id][4] == 0 ? 0 : controls[id][3]; }

    private synchronized void set(int id, int value) {
        if (controls[id][4] == 0) return;
        controls[id][3] = Math.max(controls[id][0], Math.min(controls[id][1], value));
    }

    private ValueRange limit(int id) { return new ValueRange(controls[id][0], controls[id][1], controls[id][2]); }

    public boolean isBrightnessEnable() { return controls[0][4] != 0; }
    public boolean isContrastEnable() { return controls[1][4] != 0; }
    public boolean isSharpnessEnable() { return controls[2][4] != 0; }
    public boolean isGainEnable() { return controls[3][4] != 0; }
    public boolean isGammaEnable() { return controls[4][4] != 0; }
    public boolean isBacklightCompEnable() { return controls[5][4] != 0; }
    public boolean isSaturationEnable() { return controls[6][4] != 0; }
    public boolean isHueEnable() { return controls[7][4] != 0; }

    public ValueRange updateBrightnessLimit() { return limit(0); }
    public ValueRange updateContrastLimit() { return limit(1); }
    public ValueRange updateSharpnessLimit() { return limit(2); }
    public ValueRange updateGainLimit() { return limit(3); }
    public ValueRange updateGammaLimit() { return limit(4); }
    public ValueRange updateBacklightCompLimit() { return limit(5); }
    public ValueRange updateSaturationLimit() { return limit(6); }
    public ValueRange updateHueLimit() { return limit(7); }

    public int getBrightness() { return get(0); }
    public int getContrast() { return get(1); }
    public int getSharpness() { return get(2); }
    public int getGain() { return get(3); }
    public int getGamma() { return get(4); }
    public int getBacklightComp() { return get(5); }
    public int getSaturation() { return get(6); }
    public int getHue() { return get(7); }

    public void setBrightness(int value) { set(0, value); }
    public void setContrast(int value) { set(1, value); }
    public void setSharpness(int value) { set(2, value); }
    public void setGain(int value) { set(3, value); }
    public void setGamma(int value) { set(4, value); }
    public void setBacklightComp(int value) { set(5, value); }
    public void setSaturation(int value) { set(6, value); }
    public void setHue(int value) { set(7, value); }
}
