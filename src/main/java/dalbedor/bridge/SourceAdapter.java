package dalbedor.bridge;

import async.CallContext;
import async.Callback;
import async.EmptyCallContext;
import continuations.BaseStep;
import support.FileUtils;

/**
 * Step with an empty call context. resume checks the result and returns it unchanged.
 */
public final class SourceAdapter extends BaseStep {

    @Override
    public final CallContext context() {
        return EmptyCallContext.INSTANCE;
    }

    @Override
    public final Object resume(Object on) {
        FileUtils.checkResult(on);
        return on;
    }

    public SourceAdapter(Callback callback) {
        super(callback);
    }
}
