/*
 * Unbounded queue that can be closed once. offer adds items under the object lock until the queue
 * is closed; after that, offers get the CLOSED marker and suspendWith throws. close records the
 * cause and hands it to the handler held in closeHandler, whose slot is swapped atomically so the
 * handler runs at most once.
 */
package coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ClosedSendChannelException;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class BufferedQueue {

    /**
     * Gives atomic access to closeHandler, which holds null, a handler or one of the QueueMarkers.
     */
    public static final AtomicReferenceFieldUpdater<BufferedQueue, Object> CLOSE_HANDLER =
            AtomicReferenceFieldUpdater.newUpdater(BufferedQueue.class, Object.class, "closeHandler");

    public final ConcurrentLinkedQueue<Object> buffer = new ConcurrentLinkedQueue<>();
    public volatile Object closeHandler;
    private boolean closed;
    private Throwable closeCause;

    public synchronized Throwable closeCause() {
        return closeCause;
    }

    // unlimited: never suspends; a closed queue refuses with its cause
    public Object suspendWith(Object value, ContinuationImpl frame) {
        if (offer(value) != QueueMarkers.CLOSED) {
            return kotlin.Unit.INSTANCE;
        }
        Throwable cause = closeCause();
        // A RuntimeException cause is rethrown as is. Any other cause, such as an Error, is
        // wrapped, and with no cause a plain ClosedSendChannelException is thrown.
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        ClosedSendChannelException e = new ClosedSendChannelException("Channel was closed");
        if (cause != null) {
            e.initCause(cause);
        }
        throw e;
    }

    public synchronized Object offer(Object value) {
        if (closed) {
            return QueueMarkers.CLOSED;
        }
        buffer.add(value);
        return kotlin.Unit.INSTANCE;
    }

    // true when this call closed the queue; cancel also drops what is buffered
    public boolean close(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (cancel) {
                // Runs even when the queue is already closed, so a later cancelling close still
                // empties the buffer.
                buffer.clear();
            }
            if (closed) {
                return false;
            }
            closed = true;
            closeCause = cause;
        }
        // An empty slot becomes CLOSED; a set handler is replaced by HANDLER_INVOKED and then
        // called outside the lock.
        Object handler = CLOSE_HANDLER.getAndUpdate(this, h -> h == null ? QueueMarkers.CLOSED : QueueMarkers.HANDLER_INVOKED);
        if (handler != null) {
            ((CompletionHandler) handler).invoke(cause);
        }
        return true;
    }
}
