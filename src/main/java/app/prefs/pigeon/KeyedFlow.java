/*
 * Wraps an upstream Flow. Each collection feeds the upstream values through a new KeyedCollector
 * built from the stored key and a variant number from 0 to 3. collect returns the coroutine
 * suspension marker when upstream suspends, and Unit otherwise.
 */
package app.prefs.pigeon;

import androidx.datastore.preferences.core.Preferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class KeyedFlow implements Flow {

    /**
     * 0, 1 and 2 select those variants; every other value selects variant 3.
     */
    public final int caseIndex;
    public final Flow flow;
    public final Preferences.Key $key;

    public KeyedFlow(Flow upstream, Preferences.Key key, int caseIndex) {
        this.caseIndex = caseIndex;
        this.flow = upstream;
        this.$key = key;
    }

    @Override
    public final Object collect(final FlowCollector collector, Continuation completion) {
        switch (caseIndex) {
            case 0:
                Object obj = this.flow.collect(new KeyedCollector(collector, this.$key, 0), completion);
                // The suspension marker must pass through unchanged so the caller suspends; any
                // other completion value is reported as Unit.
                return obj != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj;
            case 1:
                Object obj2 = this.flow.collect(new KeyedCollector(collector, this.$key, 1), completion);
                return obj2 != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj2;
            case 2:
                Object obj3 = this.flow.collect(new KeyedCollector(collector, this.$key, 2), completion);
                return obj3 != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj3;
            default:
                Object obj4 = this.flow.collect(new KeyedCollector(collector, this.$key, 3), completion);
                return obj4 != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj4;
        }
    }
}
