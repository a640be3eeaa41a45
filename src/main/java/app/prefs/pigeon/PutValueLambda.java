/*
 * Suspend lambda for a DataStore edit that stores one String value under a fixed key. create binds
 * a fresh copy to the MutablePreferences receiver, and invoke runs that copy once and returns
 * Unit.
 */
package app.prefs.pigeon;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PutValueLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Receiver stored by create and read by invokeSuspend. It stays null on the instance create is
     * called on.
     */
    public Object L$0;

    public final Preferences.Key $key;

    public final String $value;

    public PutValueLambda(Preferences.Key key, String value, Continuation completion) {
        super(2, completion);
        this.$key = key;
        this.$value = value;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Returns unit whatever invokeSuspend gives back.
        PutValueLambda lambda = (PutValueLambda) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // A new instance per call leaves the original's fields untouched, so it can be invoked
        // again with another receiver.
        PutValueLambda lambda = new PutValueLambda(this.$key, this.$value, completion);
        lambda.L$0 = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the lambda was resumed with a failure result, before the preferences are
        // touched.
        ResultKt.throwOnFailure(obj);
        ((MutablePreferences) this.L$0).set(this.$key, this.$value);
        return Unit.INSTANCE;
    }
}
