/*
 * A one-argument callback whose kind picks the action. Kind 0 completes a Resumable with Unit, and
 * kind 1 releases a Releasable. Any other kind treats the target as a StoreImpl: it records a
 * failure in the store's cache, then closes the connection if one was opened.
 */
package coroutines;

import kotlin.jvm.functions.Function1;
import datastore.FinalState;
import datastore.StoreConnection;
import datastore.StoreImpl;
import kotlin.jvm.internal.Lambda;

public final class CompletionHandler extends Lambda implements Function1 {

    public final Object target;
    public final int kind;


    @Override
    public Object invoke(Object t) {
        switch (kind){
            case 0:{
                ((jobs.Resumable)target).complete(kotlin.Unit.INSTANCE);
               return kotlin.Unit.INSTANCE;
            }
            case 1:{
                ((sync.Releasable)target).release();
                return kotlin.Unit.INSTANCE;}
            default:{Throwable it = (Throwable) t;
                StoreImpl store = (StoreImpl) target;
                 // A null argument means the job ended normally, so only a real failure is stored
                 // as a FinalState.
                 if (it != null) {
                            store.cache.update(new FinalState(it));
                        }
                        // close the connection only if it was ever opened
                        if (store.connection.value != values.Uninitialized.INSTANCE) {
                            ((StoreConnection) store.connection.get()).close();
                        }
                                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public CompletionHandler(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
