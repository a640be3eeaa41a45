// Stand-in for androidx core's ResourcesCompat colour-state-list cache key: the resources and the theme.
package a0;

import android.content.res.Resources;
import java.util.Objects;

public final class i_2 {
    public final Resources a;
    public final Resources.Theme b;

    public i_2(Resources resources, Resources.Theme theme) {
        this.a = resources;
        this.b = theme;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof i_2)) return false;
        i_2 other = (i_2) obj;
        return a.equals(other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
