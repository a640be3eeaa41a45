package coroutines;

import frames.SuspendFrame;

public interface SuspendContinuation {

    public Object suspendWith(Object value, SuspendFrame frame);

    public Object offer(Object result);

}
