// Stand-in for androidx core's ViewCompat statics: its one cached reflective View field.
package compat;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewReflection {
    /** View.mAccessibilityDelegate, or null where the platform hides it. */
    public static Field cachedField;

    static {
        try {
            cachedField = View.class.getDeclaredField("mAccessibilityDelegate");
            cachedField.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            cachedField = null;
        }
    }
}
