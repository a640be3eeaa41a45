// Stand-in for androidx core's ResourcesCompat colour-state-list cache entry: the list, the configuration and theme hash it was made under.
package a0;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class h_2 {
    public final ColorStateList a;
    public final Configuration b;
    public final int c;

    public h_2(ColorStateList list, Configuration configuration, Resources.Theme theme) {
        this.a = list;
        this.b = new Configuration(configuration);
        this.c = theme == null ? 0 : theme.hashCode();
    }
}
