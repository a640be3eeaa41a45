// Stand-in for androidx core's WindowInsetsCompat over the platform WindowInsets (API 30+ type masks).
package viewinsets;

import android.graphics.Insets;
import android.view.WindowInsets;

import graphics.EdgeInsets;

public class WindowInsetsState {
    public final Impl impl;

    public WindowInsetsState(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    /** Wraps the platform insets; the view (kept by androidx for root insets) is not needed here. */
    public static WindowInsetsState fromPlatform(WindowInsets insets, android.view.View view) {
        return new WindowInsetsState(insets);
    }

    public WindowInsets toWindowInsets() {
        return impl.insets;
    }

    public static class Impl {
        public final WindowInsets insets;

        public Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** typeMask uses WindowInsetsCompat.Type bits, which equal WindowInsets.Type's. */
        public EdgeInsets getInsets(int typeMask) {
            Insets value = insets.getInsets(typeMask);
            return new EdgeInsets(value.left, value.top, value.right, value.bottom);
        }
    }
}
