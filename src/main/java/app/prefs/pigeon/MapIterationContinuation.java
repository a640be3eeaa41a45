/*
 * Suspension frame for DataStoreBackend.collectPreferences. Between resumptions, its L$ fields
 * hold the backend, a Set, a Map, an Iterator and the current Preferences.Key. invokeSuspend
 * stores the delivered value and re-enters collectPreferences with this frame.
 */
package app.prefs.pigeon;

import androidx.datastore.preferences.core.Preferences;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapIterationContinuation extends ContinuationImpl {

    public DataStoreBackend L$0;
    public Set L$1;
    public Map L$2;
    public Iterator L$3;
    public Preferences.Key L$4;
    public Object result;
    public int label;
    /**
     * The backend passed on to collectPreferences on every resumption.
     */
    public final DataStoreBackend owner;

    public MapIterationContinuation(DataStoreBackend backend, Continuation completion) {
        super(completion);
        this.owner = backend;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return DataStoreBackend.collectPreferences(this.owner, null, this);
    }
}
