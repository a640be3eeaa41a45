package app.prefs.pigeon;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.AbstractFlow;

/**
 * Resumption frame for source.collect. It keeps the delivered result and re-enters collect with a null first
 * argument.
 */
public final class SourceContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final AbstractFlow source;

    public SourceContinuation(AbstractFlow flowSource, Continuation completion) {
        super(completion);
        this.source = flowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.source.collect(null, this);
    }
}
