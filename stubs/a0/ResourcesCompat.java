// Stand-in for androidx core's ResourcesCompat statics: the per-thread TypedValue, the per-theme colour-state-list cache and its lock.
package a0;

import java.util.WeakHashMap;

public final class ResourcesCompat {
    public static final ThreadLocal typedValue = new ThreadLocal();
    public static final WeakHashMap colorStateCaches = new WeakHashMap(0);
    public static final Object colorStateCacheLock = new Object();
}
