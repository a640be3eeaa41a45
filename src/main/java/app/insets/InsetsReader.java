package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import runtime.NullChecks;

import support.InsetsCompat;

public final class InsetsReader {
    public static final InsetsReader INSTANCE = new InsetsReader();

    /**
     * Needs API level 30 or later for getCurrentWindowMetrics. The insets are those of the window
     * currently tied to this context.
     */
    public final InsetsCompat readInsets(Context context) {
        NullChecks.requireParameter(context, "context");
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        NullChecks.requireValue(windowInsets, "context.getSystemService…indowMetrics.windowInsets");
        return InsetsCompat.fromPlatform(windowInsets, null);
    }
}
