// Stand-in for androidx core's ResourcesCompat colour-state-list cache key: the resources and the theme.
package a0;

import android.content.res.Resources;
import java.util.Objects;

public final class ColorStateListCacheKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ColorStateListCacheKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ColorStateListCacheKey)) return false;
        ColorStateListCacheKey other = (ColorStateListCacheKey) obj;
        return resources.equals(other.resources) && Objects.equals(theme, other.theme);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resources, theme);
    }
}
