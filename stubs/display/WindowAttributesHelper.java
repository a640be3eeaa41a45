// Stand-in for androidx core's window-attributes helper that sets the display cutout mode (API 28+).
package display;

import android.view.WindowManager;

public final class WindowAttributesHelper {
    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
