/*
 * The state frame for QueueFunctions.awaitClose. invokeSuspend stores the resumed result, sets the
 * resumed bit and calls awaitClose again with null arguments, so the call picks up from this
 * frame.
 */
package coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import holders.ContextHolder;
import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ContextHolder block;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the frame as resumed
        label |= Integer.MIN_VALUE;
        return QueueFunctions.awaitClose(null, null, this);
    }

    public ResumeContinuation(Continuation completion) {
        super(completion);
    }
}
