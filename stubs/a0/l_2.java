// Stand-in for androidx core's ResourcesCompat statics: the per-thread TypedValue, the per-theme colour-state-list cache and its lock.
package a0;

import java.util.WeakHashMap;

public final class l_2 {
    public static final ThreadLocal a = new ThreadLocal();
    public static final WeakHashMap b = new WeakHashMap(0);
    public static final Object c = new Object();
}
