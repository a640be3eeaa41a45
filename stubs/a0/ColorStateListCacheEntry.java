// Stand-in for androidx core's ResourcesCompat colour-state-list cache entry: the list, the configuration and theme hash it was made under.
package a0;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateListCacheEntry {
    public final ColorStateList value;
    public final Configuration configuration;
    public final int themeHash;

    public ColorStateListCacheEntry(ColorStateList list, Configuration configuration, Resources.Theme theme) {
        this.value = list;
        this.configuration = new Configuration(configuration);
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
