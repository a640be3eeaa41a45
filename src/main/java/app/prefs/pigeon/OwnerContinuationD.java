package app.prefs.pigeon;

/**
 * Resumption frame for KeyedCollector.g. It keeps the delivered result and re-enters g with a null
 * first argument.
 */
public final class OwnerContinuationD extends r3.c_2 {

    public Object result;
    public int label;
    public final KeyedCollector owner;

    public OwnerContinuationD(KeyedCollector collector, r3.c_2 completion) {
        super(completion);
        this.owner = collector;
    }

    @Override
    public final Object l(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.g(null, this);
    }
}
