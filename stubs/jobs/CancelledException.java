// Stands in for kotlinx.coroutines.JobCancellationException: a cancellation that names its job.
package jobs;

import java.util.concurrent.CancellationException;

public final class CancelledException extends CancellationException {
    public final Object job;

    public CancelledException(String message, Throwable cause, Object job) {
        super(message);
        this.job = job;
        if (cause != null) initCause(cause);
    }
}
