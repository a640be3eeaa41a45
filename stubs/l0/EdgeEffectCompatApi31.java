// Stand-in for androidx core's EdgeEffectCompat from API 31: stretch pull distance.
package l0;

import android.widget.EdgeEffect;

public final class EdgeEffectCompatApi31 {
    public static float getDistance(EdgeEffect effect) {
        return effect.getDistance();
    }

    public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
