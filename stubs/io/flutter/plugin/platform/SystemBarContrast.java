// Stand-in for the Flutter embedding's platform helper that turns off system-bar contrast enforcement (API 29+).
package io.flutter.plugin.platform;

import android.view.Window;

public final class SystemBarContrast {
    public static void disableContrastEnforcement(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
