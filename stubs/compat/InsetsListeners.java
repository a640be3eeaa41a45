// Stand-in for androidx core's ViewCompat.setOnApplyWindowInsetsListener.
package compat;

import android.view.View;

import viewinsets.InsetsListener;
import viewinsets.WindowInsetsState;

public final class InsetsListeners {
    public static void setOnApplyWindowInsetsListener(View view, InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyInsets(v, new WindowInsetsState(insets)).toWindowInsets());
    }
}
