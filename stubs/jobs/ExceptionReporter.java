// Stands in for kotlinx.coroutines' handleCoroutineException entry: hands an unhandled failure to the context's handler.
package jobs;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class ExceptionReporter {
    public static void report(Throwable cause, CoroutineContext context) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, cause);
    }
}
