package coroutines;

import frames.SuspendFrame;
import holders.ContextHolder;
import suspension.Completion;

public final class ResumeContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public ContextHolder context;

    @Override
    public final Object resume(Object result) {
        this.result = result;
        // sign bit marks the frame as resumed
        label |= 1 << 31;
        var x = QueueFunctions.run(null, null, this);
        return x;
    }

    public ResumeContinuation(Completion completion) {
        super(completion);
    }
}
