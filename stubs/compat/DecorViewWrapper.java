// Stand-in for androidx core's SoftwareKeyboardControllerCompat: holds the window's decor view.
package compat;

import android.view.View;

public final class DecorViewWrapper {
    public final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
