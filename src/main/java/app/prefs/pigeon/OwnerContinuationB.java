package app.prefs.pigeon;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption frame for KeyedCollector.emit. It keeps the delivered result and re-enters emit with a null
 * first argument.
 */
public final class OwnerContinuationB extends ContinuationImpl {

    public Object result;
    public int label;
    public final KeyedCollector owner;

    public OwnerContinuationB(KeyedCollector collector, Continuation completion) {
        super(completion);
        this.owner = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
