package dalbedor.bridge;

import async.CallContext;
import async.Callback;
import continuations.ContextStep;
import support.FileUtils;

/**
 * Pass-through step like SourceAdapter, but it keeps the caller's context.
 */
public final class SinkAdapter extends ContextStep {

    @Override
    public final Object resume(Object val) {
        FileUtils.checkResult(val);
        return val;
    }

    public SinkAdapter(Callback callback, CallContext context) {
        super(callback, context);
    }
}
