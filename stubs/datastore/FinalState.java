// Stands in for androidx.datastore.core.Final (internal): the cached state of a store whose scope ended, with its failure.
package datastore;

public final class FinalState {
    public final Throwable finalException;

    public FinalState(Throwable finalException) {
        this.finalException = finalException;
    }
}
