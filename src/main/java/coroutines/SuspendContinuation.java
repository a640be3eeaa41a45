/*
 * The contract for suspending with a value and for offering a result.
 */
package coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface SuspendContinuation {

    public Object suspendWith(Object value, ContinuationImpl frame);

    public Object offer(Object result);

}
