// Stands in for kotlinx.coroutines.AbstractCoroutine/JobSupport (job internals): job state, cancellation, completion hooks.
package jobs;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

public abstract class BaseCoroutine implements Continuation<Object> {
    public final CoroutineContext context;
    private Object jobState;
    private Throwable cancelCause;

    public BaseCoroutine(CoroutineContext context, boolean active) {
        this.context = context;
        this.jobState = new Unfinished(active);
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    public synchronized Object currentState() {
        return jobState;
    }

    public String cancelMessage() {
        return getClass().getSimpleName() + " was cancelled";
    }

    public void onCancelled(Throwable cause, boolean handled) {
    }

    public void onCompleted(Object state) {
    }

    public void cancelInternal(CancellationException cause) {
        cancelImpl(cause);
    }

    // an active job turns cancelling; it fails with the cause once its body ends
    public synchronized boolean cancelImpl(Throwable cause) {
        if (!(jobState instanceof Unfinished) || !((Unfinished) jobState).isActive()) return false;
        // Only the cause is kept; kotlinx's JobSupport also notifies cancellation handlers and
        // children at once.
        cancelCause = cause;
        jobState = new Unfinished(false);
        return true;
    }

    // the body's end: completes the job (or fails it) and runs the matching hook
    @Override
    public void resumeWith(Object result) {
        Object done;
        synchronized (this) {
            if (!(jobState instanceof Unfinished)) throw new IllegalStateException("Job " + this + " is already complete");
            Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (failure == null) failure = cancelCause;
            done = failure != null ? new FailedResult(failure) : result;
            jobState = done;
        }
        if (done instanceof FailedResult) {
            Throwable cause = ((FailedResult) done).cause;
            // no parent: only a cancellation counts as handled
            onCancelled(cause, cause instanceof CancellationException);
        } else {
            onCompleted(done);
        }
    }
}
