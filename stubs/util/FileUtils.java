// Stand-in for androidx core's WindowCompat.setDecorFitsSystemWindows and ContextCompat.checkSelfPermission.
package util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.Window;

public final class FileUtils {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decor = window.getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(decorFitsSystemWindows ? flags & ~layoutFlags : flags | layoutFlags);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int checkPermission(Context context, String permission) {
        // Before API 33 ContextCompat answers POST_NOTIFICATIONS from whether notifications are
        // enabled; this stub asks the platform directly.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
