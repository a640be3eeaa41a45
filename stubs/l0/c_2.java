// Stand-in for androidx core's EdgeEffectCompat from API 31: stretch pull distance.
package l0;

import android.widget.EdgeEffect;

public final class c_2 {
    public static float b(EdgeEffect effect) {
        return effect.getDistance();
    }

    public static float c(EdgeEffect effect, float deltaDistance, float displacement) {
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
