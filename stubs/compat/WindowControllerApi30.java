// Stand-in for androidx core's WindowInsetsControllerCompat.Impl30: system bars through WindowInsetsController.
package compat;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public class WindowControllerApi30 extends WindowControllerBase {
    public WindowControllerApi30(Window window, DecorViewWrapper decor, int mode) {
        super(window, decor, mode);
    }

    @Override public void hideSystemBars() {
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }

    @Override public void showTransientBarsBySwipe() {
        window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
