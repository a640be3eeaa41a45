package app.prefs.pigeon;

/**
 * Resumption frame for source.g. It keeps the delivered result and re-enters g with a null first
 * argument.
 */
public final class SourceContinuation extends r3.c_2 {

    public Object result;
    public int label;
    public final e4.l_2 source;

    public SourceContinuation(e4.l_2 flowSource, r3.c_2 completion) {
        super(completion);
        this.source = flowSource;
    }

    @Override
    public final Object l(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.source.g(null, this);
    }
}
