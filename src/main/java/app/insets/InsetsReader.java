/*
 * Returns the current window insets, obtained from the window manager reached through the given
 * context and converted to the app's WindowInsetsState.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import viewinsets.WindowInsetsState;

public final class InsetsReader {
    public static final InsetsReader INSTANCE = new InsetsReader();

    public final WindowInsetsState readInsets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // getCurrentWindowMetrics exists from Android 11 (API 30), so this call needs that level.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService…indowMetrics.windowInsets");
        return WindowInsetsState.fromPlatform(windowInsets, null);
    }
}
