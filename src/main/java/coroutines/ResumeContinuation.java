package coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import holders.ContextHolder;
import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ContextHolder context;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the frame as resumed
        label |= 1 << 31;
        var x = QueueFunctions.run(null, null, this);
        return x;
    }

    public ResumeContinuation(Continuation completion) {
        super(completion);
    }
}
