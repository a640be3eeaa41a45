// Stands in for kotlinx.coroutines.CancellableContinuationImpl: a suspension point resumed once by complete().
package jobs;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class Resumable {
    private final Continuation<Object> delegate;
    private boolean done;
    private boolean suspended;
    private Object value;

    public Resumable(Continuation<Object> delegate) {
        this.delegate = delegate;
    }

    // the value when already completed, else COROUTINE_SUSPENDED and complete() resumes the delegate
    public synchronized Object getResult() {
        if (done) return value;
        suspended = true;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public void complete(Object result) {
        synchronized (this) {
            // Repeat completions are ignored, unlike kotlinx, which throws IllegalStateException
            // when already resumed.
            if (done) return;
            done = true;
            value = result;
            if (!suspended) return;
        }
        delegate.resumeWith(result);
    }
}
