/*
 * Checks two continuation wrappers that forward a coroutine's result to one shared completion,
 * which records every resumeWith value in order. SourceAdapter reports the completion's context
 * and SinkAdapter the caller context it was built with. Both pass a success value and a failure on
 * unchanged, so the list holds value, failure, 42, failure.
 */
package dalbedor.bridge;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

public class AdaptersTest {
    @Test
    public void adaptersPassSuccessAndRethrowFailure() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { results.add(result); }
        };
        IOException failure = new IOException("x");
        SourceAdapter source = new SourceAdapter(completion);
        assertSame(EmptyCoroutineContext.INSTANCE, source.getContext());
        source.resumeWith("value");
        new SourceAdapter(completion).resumeWith(ResultKt.createFailure(failure));

        CoroutineContext caller = Dispatchers.getUnconfined();
        SinkAdapter sink = new SinkAdapter(completion, caller);
        assertSame(caller, sink.getContext());
        sink.resumeWith(42);
        new SinkAdapter(completion, caller).resumeWith(ResultKt.createFailure(failure));

        assertEquals("value", results.get(0));
        // The completion gets a Result.Failure holding the very exception given to createFailure,
        // which assertSame checks.
        assertSame(failure, ((Result.Failure) results.get(1)).exception);
        assertEquals(42, results.get(2));
        assertSame(failure, ((Result.Failure) results.get(3)).exception);
    }
}
