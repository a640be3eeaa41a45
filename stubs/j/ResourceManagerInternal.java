// Stand-in for appcompat's ResourceManagerInternal (drawable manager): one shared instance that loads drawables.
package j;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceManagerInternal {
    private static ResourceManagerInternal instance;

    public static synchronized ResourceManagerInternal get() {
        if (instance == null) instance = new ResourceManagerInternal();
        return instance;
    }

    public Drawable getDrawable(Context context, int id) {
        // Platform load only; appcompat also applies tints here.
        return context.getDrawable(id);
    }
}
