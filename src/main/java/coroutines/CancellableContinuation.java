/*
 * A coroutine job that hands suspension and offers to a shared BufferedQueue and closes that queue
 * when the job ends. Cancellation closes the queue with the cause before cancelling the job
 * itself, and normal completion closes it with no cause. At most one close handler can live on the
 * queue: it is installed by compare-and-set, or run at once if the queue is already closed.
 */
package coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import jobs.BaseCoroutine;
import jobs.CancelledException;
import jobs.ExceptionReporter;
import jobs.Unfinished;

import markers.Marker;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancellableContinuation extends BaseCoroutine implements Waiter, Pipe {

    public final BufferedQueue state;

    @Override
    public void onCancelled(Throwable cause, boolean handled) {
        // The cause goes to ExceptionReporter only when close returns false and the caller marks
        // it unhandled.
        if (!state.close(cause, false)) {
            if (!handled) {
                ExceptionReporter.report(cause, context);
            }
        }
    }

    @Override
    public void onCompleted(Object state) {
        kotlin.Unit ignored = (kotlin.Unit) state;
        this.state.close(null, false);
    }


    public void registerCloseHandler(CompletionHandler handler) {
        BufferedQueue state = this.state;
        AtomicReferenceFieldUpdater updater = BufferedQueue.CLOSE_HANDLER;
        // Install the handler into the empty slot, retrying only while the slot still reads null.
        do {
            if (updater.compareAndSet(state, null, handler)) {
                return;
            }
        } while (updater.get(state) == null);
        Object s;
        // If the slot holds CLOSED, swap it to HANDLER_INVOKED so the handler runs once with the
        // close cause. Any other value means another handler owns the slot, and that case throws
        // below.
        for (; ; ) {
            s = updater.get(state);
            Marker closed = QueueMarkers.CLOSED;
            if (s != closed) {
                break;
            }
            // already closed: run the handler now, at most once
            Marker invoked = QueueMarkers.HANDLER_INVOKED;
            do {
                if (updater.compareAndSet(state, closed, invoked)) {
                    handler.invoke(state.closeCause());
                    return;
                }
            } while (updater.get(state) == closed);
        }
        if (s == QueueMarkers.HANDLER_INVOKED) {throw new IllegalStateException("Another handler was already registered and successfully invoked");}
        throw new IllegalStateException("Another handler is already registered: " + s);
    }


    @Override
    public void cancel(CancellationException cause) {
        Object state = this.currentState();
        // A failed or already inactive job has nothing left to cancel.
        if (state instanceof jobs.FailedResult) return;
        if (state instanceof Unfinished) {
            if (!((Unfinished) state).isActive()) return;
        }
        if (cause == null) {
            cause = new CancelledException(cancelMessage(), null, this);
        }
        cancelInternal(cause);

    }
    public CancellableContinuation(CoroutineContext context, BufferedQueue state) {
        super(context, true);
        this.state = state;
    }

    @Override
    public Object suspendWith(Object value, ContinuationImpl frame) {
        return state.suspendWith(value, frame);
    }

    @Override
    public Object offer(Object result) {
        return state.offer(result);
    }

    @Override
    public void cancelInternal(CancellationException cause) {
        // The queue is closed first, with the second flag set to true, and only then is the job
        // cancelled.
        state.close(cause, true);
        cancelImpl(cause);
    }
}
