// Stand-in for Flutter's FlutterEngine: no Dart VM and no rendering, only the channel messenger.
package engine;

import android.content.Context;

import io.flutter.plugin.platform.FlutterLoader;

public class DartEngine {
    public final Context context;
    public final DartExecutor executor = new DartExecutor();
    public boolean destroyed;

    /**
     * Ignores all but context; Flutter's engine starts with these.
     */
    public DartEngine(Context context, String[] args, FlutterLoader loader, boolean automaticallyRegisterPlugins,
            boolean waitForRestorationData) {
        this.context = context;
    }

    public void destroy() {
        destroyed = true;
        executor.messenger.clear();
    }
}
