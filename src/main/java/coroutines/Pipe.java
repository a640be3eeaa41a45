/*
 * One-method contract for cancelling, with a java.util.concurrent CancellationException as the
 * cause.
 */
package coroutines;

import java.util.concurrent.CancellationException;

public interface Pipe {

    public void cancel(CancellationException cause);

}
