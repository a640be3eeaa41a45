/*
 * Continuation bound to the given context whose resume step rethrows a failed result and otherwise
 * returns the value unchanged.
 */
package dalbedor.bridge;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.ResultKt;

public final class SinkAdapter extends ContinuationImpl {

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public SinkAdapter(Continuation callback, CoroutineContext context) {
        super(callback, context);
    }
}
