// Stand-in for androidx core's WindowInsetsControllerCompat.Impl35: as Impl30 for hiding bars and their behaviour.
package compat;

import android.view.Window;

public class WindowControllerApi35 extends WindowControllerApi30 {
    public WindowControllerApi35(Window window, DecorViewWrapper decor, int mode) {
        super(window, decor, mode);
    }
}
