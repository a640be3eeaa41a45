/*
 * Turns the store's Preferences flow into a flow of key sets, which collectPreferences in
 * DataStoreBackend uses by taking the first set.
 */
package app.prefs.pigeon;

import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collector that turns each Preferences it gets into the set of its keys and emits that
 * downstream. OwnerContinuationE is its frame.
 */
public final class PrefsCollector implements FlowCollector {

    public final FlowCollector collector;

    public PrefsCollector(FlowCollector downstream) {
        this.collector = downstream;
    }

    @Override
    public final Object emit(Object value, Continuation completion) {
        OwnerContinuationE frame = completion instanceof OwnerContinuationE ? (OwnerContinuationE) completion : null;
        if (frame != null && (frame.label & Integer.MIN_VALUE) != 0) {
            // resumed after the downstream emit suspended
            frame.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(frame.result);
            return Unit.INSTANCE;
        }
        // On a fresh call the frame wraps completion with label 1, the only suspension point.
        frame = new OwnerContinuationE(this, completion);
        frame.label = 1;
        // The key set is handed on as asMap gives it; collectPreferences then iterates it to read
        // each value in turn.
        Object obj = this.collector.emit(((Preferences) value).asMap().keySet(), frame);
        // The suspension marker is returned unchanged so the caller suspends; any other result
        // completes with Unit.
        return obj != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj;
    }
}
