// Stand-in for appcompat's ResourceManagerInternal (drawable manager): one shared instance that loads drawables.
package j;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class s1_2 {
    private static s1_2 instance;

    public static synchronized s1_2 b() {
        if (instance == null) instance = new s1_2();
        return instance;
    }

    public Drawable c(Context context, int id) {
        return context.getDrawable(id);
    }
}
