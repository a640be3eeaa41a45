package coroutines;

import callbacks.UnaryFunction;
import datastore.FinalState;
import datastore.StoreConnection;
import datastore.StoreImpl;
import lambdas.ArityLambda;

public final class CompletionHandler extends ArityLambda implements UnaryFunction {

    public final Object target;
    public final int kind;


    @Override
    public Object invoke(Object t) {
        switch (kind){
            case 0:{
                Throwable it = (Throwable) t;
                ((jobs.Resumable)target).complete(values.VoidResult.INSTANCE);
               return values.VoidResult.INSTANCE;
            }
            case 1:{Throwable it = (Throwable) t;
                ((sync.Releasable)target).release();
                return values.VoidResult.INSTANCE;}
            default:{Throwable it = (Throwable) t;
                StoreImpl store = (StoreImpl) target;
                 if (it != null) {
                            store.cache.update(new FinalState(it));
                        }
                        // close the connection only if it was ever opened
                        if (store.connection.value != values.Uninitialized.INSTANCE) {
                            ((StoreConnection) store.connection.get()).close();
                        }
                                return values.VoidResult.INSTANCE;
            }
        }
    }

    public CompletionHandler(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
