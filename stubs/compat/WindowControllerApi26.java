// Stand-in for androidx core's WindowInsetsControllerCompat.Impl26: system bars through the decor view's UI flags.
package compat;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowControllerApi26 extends WindowControllerBase {
    public WindowControllerApi26(Window window, DecorViewWrapper decor, int mode) {
        super(window, decor, mode);
    }

    /** Hides the status and navigation bars. */
    @Override public void hideSystemBars() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = decor.view;
        view.setSystemUiVisibility(view.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** Bars come back for a while on a swipe from the edge. */
    @Override public void showTransientBarsBySwipe() {
        View view = decor.view;
        view.setSystemUiVisibility((view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE)
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
