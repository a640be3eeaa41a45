/*
 * Restricted continuation that always reports the empty coroutine context. On resume it rethrows a
 * failed result or returns the value as is, and the callback passed in is handed on as its
 * completion.
 */
package dalbedor.bridge;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.ResultKt;

public final class SourceAdapter extends RestrictedContinuationImpl {

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public SourceAdapter(Continuation callback) {
        super(callback);
    }
}
