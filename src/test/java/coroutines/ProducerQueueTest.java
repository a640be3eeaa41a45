/*
 * Tests a producer built as a CancellableContinuation over a BufferedQueue. Values offered or sent
 * go into the buffer, and the producer's completion, cancellation or failure closes the queue with
 * a matching cause. Only one close handler can be registered, and it runs once with that cause.
 * awaitClose suspends its caller until the queue closes, and CompletionHandler's three kinds
 * resume a waiter, release a Releasable or finish a StoreImpl.
 */
package coroutines;

import static org.junit.Assert.*;

import datastore.FinalState;
import datastore.StoreConnection;
import datastore.StoreImpl;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import jobs.FailedResult;
import jobs.Resumable;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import org.junit.Test;

public class ProducerQueueTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * Records every result it is resumed with, so a test can see whether, and with what, a
     * suspended call was resumed.
     */
    private final Continuation<Object> completion = new Continuation<Object>() {
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object result) { results.add(result); }
    };

    private static CancellableContinuation producer(CoroutineContext context) {
        // Each producer gets a fresh BufferedQueue, and the given context decides where a late
        // failure is reported.
        return new CancellableContinuation(context, new BufferedQueue());
    }

    @Test
    public void producerSendsAndClosesItsQueueOnCompletionCancelAndFailure() {
        CancellableContinuation done = producer(EmptyCoroutineContext.INSTANCE);
        assertSame(Unit.INSTANCE, done.offer("a"));
        // While the buffer takes the value, sending returns Unit at once instead of suspending.
        assertSame(Unit.INSTANCE, done.suspendWith("b", new ResumeContinuation(completion)));
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(done.state.buffer));
        done.resumeWith(Unit.INSTANCE);
        // Normal completion closes the queue without a cause, so later offers get the CLOSED
        // marker.
        assertSame(QueueMarkers.CLOSED, done.offer("c"));
        assertNull(done.state.closeCause());

        CancellableContinuation cancelled = producer(EmptyCoroutineContext.INSTANCE);
        cancelled.offer("a");
        // cancel(null) closes the queue with a CancellationException that carries its own message
        // and empties the buffer. A later completion then ends in a FailedResult with that same
        // cause.
        cancelled.cancel(null);
        Throwable cause = cancelled.state.closeCause();
        assertTrue(cause instanceof CancellationException);
        assertEquals("CancellableContinuation was cancelled", cause.getMessage());
        assertTrue(cancelled.state.buffer.isEmpty());
        cancelled.resumeWith(Unit.INSTANCE);
        assertSame(cause, ((FailedResult) cancelled.currentState()).cause);

        List<Throwable> reported = new ArrayList<>();
        CoroutineContext handler = CoroutineExceptionHandlerKt.CoroutineExceptionHandler((c, t) -> {
            reported.add(t);
            return Unit.INSTANCE;
        });
        CancellableContinuation failing = producer(handler);
        IOException first = new IOException("first");
        // A failure while the queue is open becomes its close cause and is not passed to the
        // handler.
        failing.resumeWith(ResultKt.createFailure(first));
        assertSame(first, failing.state.closeCause());
        assertTrue(reported.isEmpty());
        CancellableContinuation closedFirst = producer(handler);
        closedFirst.state.close(null, false);
        IOException late = new IOException("late");
        // Because the queue is already closed, this failure is passed to the
        // CoroutineExceptionHandler instead.
        closedFirst.resumeWith(ResultKt.createFailure(late));
        assertEquals(Arrays.asList(late), reported);
    }

    @Test
    public void closeHandlerRunsOnceWithTheCause() {
        CancellableContinuation p = producer(EmptyCoroutineContext.INSTANCE);
        StoreImpl store = new StoreImpl();
        p.registerCloseHandler(new CompletionHandler(2, store));
        try {
            p.registerCloseHandler(new CompletionHandler(2, store));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Another handler is already registered: "));
        }
        assertNull(store.cache.current);
        IOException cause = new IOException("x");
        // close returns true only for the first call. The handler runs then and stores a
        // FinalState with the first cause, and the second cause is dropped.
        assertTrue(p.state.close(cause, false));
        assertFalse(p.state.close(new IOException("again"), true));
        assertSame(cause, ((FinalState) store.cache.current).finalException);
        try {
            p.registerCloseHandler(new CompletionHandler(2, store));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Another handler was already registered and successfully invoked", e.getMessage());
        }

        CancellableContinuation late = producer(EmptyCoroutineContext.INSTANCE);
        late.state.close(null, false);
        int[] released = {0};
        // Registering on a queue that is already closed invokes the handler at once.
        late.registerCloseHandler(new CompletionHandler(1, (sync.Releasable) () -> released[0]++));
        assertEquals(1, released[0]);
    }

    @Test
    public void awaitCloseSuspendsUntilTheQueueCloses() {
        CancellableContinuation p = producer(EmptyCoroutineContext.INSTANCE);
        int[] ran = {0};
        // While the queue is open, awaitClose returns COROUTINE_SUSPENDED without running its
        // block. Cancelling runs the block once and resumes completion with Unit.
        Object r = QueueFunctions.awaitClose(p, () -> { ran[0]++; return Unit.INSTANCE; }, completion);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), r);
        assertEquals(0, ran[0]);
        assertTrue(results.isEmpty());
        p.cancel(null);
        assertEquals(1, ran[0]);
        assertEquals(Arrays.asList(Unit.INSTANCE), results);

        CancellableContinuation closed = producer(EmptyCoroutineContext.INSTANCE);
        closed.state.close(null, false);
        // On a closed queue, awaitClose runs the block and returns Unit directly.
        assertSame(Unit.INSTANCE, QueueFunctions.awaitClose(closed, () -> { ran[0]++; return Unit.INSTANCE; }, completion));
        assertEquals(2, ran[0]);
    }

    @Test
    public void completionHandlerKinds() {
        Resumable waiter = new Resumable(completion);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), waiter.getResult());
        // Kind 0 resumes the suspended Resumable, which hands Unit to completion.
        new CompletionHandler(0, waiter).invoke(null);
        assertEquals(Arrays.asList(Unit.INSTANCE), results);

        int[] released = {0};
        new CompletionHandler(1, (sync.Releasable) () -> released[0]++).invoke(null);
        assertEquals(1, released[0]);

        StoreImpl unopened = new StoreImpl();
        // Kind 2 on a store whose connection was never fetched leaves the connection Uninitialized
        // and sets no final state.
        new CompletionHandler(2, unopened).invoke(null);
        assertNull(unopened.cache.current);
        assertSame(values.Uninitialized.INSTANCE, unopened.connection.value);
        StoreImpl opened = new StoreImpl();
        // Fetching the connection is what makes this store count as opened. Invoking kind 2 with a
        // failure then stores a FinalState holding that failure and closes the connection.
        StoreConnection connection = (StoreConnection) opened.connection.get();
        IOException failure = new IOException("scope ended");
        new CompletionHandler(2, opened).invoke(failure);
        assertSame(failure, ((FinalState) opened.cache.current).finalException);
        assertTrue(connection.closed);
    }
}
