// Stand-in for the Flutter embedding's platform helper that turns off system-bar contrast enforcement (API 29+).
package io.flutter.plugin.platform;

import android.view.Window;

public final class h_2 {
    public static void m(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
