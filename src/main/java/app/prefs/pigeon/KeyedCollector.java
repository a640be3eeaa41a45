/*
 * Maps each Preferences emitted by the store to the value of one key, filtered by type, and hands
 * it to the downstream collector. emit makes a frame for its kind, looks the key up, replaces a
 * value of the wrong type with null, and forwards the result. When the downstream call suspends,
 * the frame is resumed later and then only finishes.
 */
package app.prefs.pigeon;

import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collector behind KeyedFlow: reads $key from each Preferences it gets and emits that downstream.
 * kind 0 passes a Boolean, 1 a String, 2 a Long (a value of another type reads as null), 3 the
 * stored value whatever its type. OwnerContinuationA to D are the frames of kinds 0 to 3.
 */
public final class KeyedCollector implements FlowCollector {

    public final FlowCollector collector;
    public final Preferences.Key key;
    public final int kind;

    public KeyedCollector(FlowCollector downstream, Preferences.Key key, int kind) {
        this.collector = downstream;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final Object emit(Object value, Continuation completion) {
        // The four cases differ only in frame class and expected type; the lookup and the emit
        // after the switch are shared.
        ContinuationImpl frame;
        Class type;
        switch (kind) {
            case 0: {
                OwnerContinuationA a = completion instanceof OwnerContinuationA ? (OwnerContinuationA) completion : null;
                // A frame of this class with its sign bit set means this call is being resumed;
                // any other completion starts a fresh emit.
                if (a != null && (a.label & Integer.MIN_VALUE) != 0) {
                    // resumed after the downstream emit suspended
                    a.label -= Integer.MIN_VALUE;
                    ResultKt.throwOnFailure(a.result);
                    // Nothing follows the downstream emit, so a resume only reports a failure or
                    // completes.
                    return Unit.INSTANCE;
                }
                a = new OwnerContinuationA(this, completion);
                // Label 1 is the only suspension point: the downstream emit.
                a.label = 1;
                frame = a;
                type = Boolean.class;
                break;
            }
            case 1: {
                OwnerContinuationB b = completion instanceof OwnerContinuationB ? (OwnerContinuationB) completion : null;
                if (b != null && (b.label & Integer.MIN_VALUE) != 0) {
                    b.label -= Integer.MIN_VALUE;
                    ResultKt.throwOnFailure(b.result);
                    return Unit.INSTANCE;
                }
                b = new OwnerContinuationB(this, completion);
                b.label = 1;
                frame = b;
                type = String.class;
                break;
            }
            case 2: {
                OwnerContinuationC c = completion instanceof OwnerContinuationC ? (OwnerContinuationC) completion : null;
                if (c != null && (c.label & Integer.MIN_VALUE) != 0) {
                    c.label -= Integer.MIN_VALUE;
                    ResultKt.throwOnFailure(c.result);
                    return Unit.INSTANCE;
                }
                c = new OwnerContinuationC(this, completion);
                c.label = 1;
                frame = c;
                type = Long.class;
                break;
            }
            // Any kind other than 0, 1 or 2 lands here and passes values of every type.
            default: {
                OwnerContinuationD d = completion instanceof OwnerContinuationD ? (OwnerContinuationD) completion : null;
                if (d != null && (d.label & Integer.MIN_VALUE) != 0) {
                    d.label -= Integer.MIN_VALUE;
                    ResultKt.throwOnFailure(d.result);
                    return Unit.INSTANCE;
                }
                d = new OwnerContinuationD(this, completion);
                d.label = 1;
                frame = d;
                type = Object.class;
                break;
            }
        }
        // A missing key gives null, which fails every isInstance test and is forwarded as null.
        Object stored = ((Preferences) value).get(this.key);
        // Example: with kind 2, a stored String is emitted as null, while a stored Long is emitted
        // as that Long.
        Object obj = this.collector.emit(type.isInstance(stored) ? stored : null, frame);
        // Passes the suspension marker up so the caller suspends too; otherwise completes with
        // Unit.
        return obj != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : obj;
    }
}
