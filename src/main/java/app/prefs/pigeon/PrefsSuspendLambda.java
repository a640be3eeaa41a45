package app.prefs.pigeon;

import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * One suspend block class with two bodies chosen by caseIndex. Case 0 edits preferences using a
 * captured key list. Any other value checks a received value against a captured one.
 */
public final class PrefsSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object L$0;
    public final int caseIndex;
    public final Object $capture;

    public PrefsSuspendLambda(Object capture, Continuation completion, int caseIndex) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.$capture = capture;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (caseIndex) {
            case 0: {
                PrefsSuspendLambda lambda = (PrefsSuspendLambda) create((MutablePreferences) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                // Case 0 runs the body for its effect and returns unit itself. The other case
                // returns whatever invokeSuspend produced.
                lambda.invokeSuspend(unit);
                return unit;
            }
            default:
                return ((PrefsSuspendLambda) create((State) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        switch (caseIndex) {
            case 0: {
                // Each copy keeps the same capture and case. The receiver goes into L$0, where
                // invokeSuspend reads it.
                PrefsSuspendLambda lambda = new PrefsSuspendLambda((List) this.$capture, completion, 0);
                lambda.L$0 = obj;
                return lambda;
            }
            default: {
                PrefsSuspendLambda lambda2 = new PrefsSuspendLambda((State) this.$capture, completion, 1);
                lambda2.L$0 = obj;
                return lambda2;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (caseIndex) {
            case 0: {
                ResultKt.throwOnFailure(obj);
                MutablePreferences prefs = (MutablePreferences) this.L$0;
                final List keysToRemove = (List) this.$capture;
                // A null list clears every preference. An empty list removes nothing.
                if (keysToRemove != null) {
                    for (String name : (List<String>) keysToRemove) {
                        Intrinsics.checkNotNullParameter(name, "name");
                        prefs.remove(new Preferences.Key(name));
                    }
                } else {
                    // no key list given: remove everything
                    prefs.clear();
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(obj);
                State state = (State) this.L$0;
                // This is true only when the received value is a Data and its version does not
                // exceed the captured value's version.
                return Boolean.valueOf((state instanceof Data) && state.getVersion() <= ((State) this.$capture).getVersion());
            }
        }
    }
}
