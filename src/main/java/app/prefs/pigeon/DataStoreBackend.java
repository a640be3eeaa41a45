/*
 * Wraps a preferences DataStore in runBlocking calls that either edit the store or read its data
 * flow. Writes go through PreferencesKt.edit, with one lambda object per operation. Reads pass the
 * store's data flow through KeyedFlow or PrefsCollector and take its first element. getAll walks
 * every key with collectPreferences, a resumable frame that keeps its iterator, current key and
 * partial map across suspensions.
 */
package app.prefs.pigeon;

import android.content.Context;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Preferences backend the Flutter side calls, on a DataStore kept in the app's files dir. Each
 * method blocks the calling thread until its suspend block has run. Cancelling scope closes the
 * store, after which another backend may open the same file.
 */
public final class DataStoreBackend {

    public final CoroutineScope scope;
    public final DataStore store;

    public DataStoreBackend(Context context) {
        final File file = new File(context.getFilesDir(), "datastore/shared_preferences.preferences_pb");
        // Runs on the IO dispatcher under a SupervisorJob, so a failing child does not cancel the
        // scope and the store stays open.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        // The factory gets the file through a supplier lambda, with no corruption handler and no
        // migrations.
        this.store = PreferenceDataStoreFactory.INSTANCE.create(null, Collections.emptyList(), this.scope, () -> file);
    }

    public final void setBool(String key, boolean value) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> PreferencesKt.edit(this.store, new PutFlagLambda(new Preferences.Key(key), value, null), c));
    }

    public final void setString(String key, String value) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> PreferencesKt.edit(this.store, new PutValueLambda(new Preferences.Key(key), value, null), c));
    }

    /** Removes the keys allowList names, or every key when it is null. */
    public final void clear(List allowList) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> PreferencesKt.edit(this.store, new PrefsSuspendLambda(allowList, null, 0), c));
    }

    /** Every stored value by key name, or only those allowList names when it is not null. */
    public final Map getAll(List allowList) throws InterruptedException {
        return (Map) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> collectPreferences(this, allowList, c));
    }

    /** Value of one key, read through KeyedFlow of the given kind (see KeyedCollector); null if missing. */
    public final Object get(String key, int kind) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> FlowKt.first(new KeyedFlow(this.store.getData(), new Preferences.Key(key), kind), c));
    }

    /**
     * Resumable state machine behind getAll. Label 0 is a fresh call, 1 a resume after the key set
     * was read, and 2 a resume after one key's value was read. A label with its sign bit set marks
     * completion as this method's own frame being resumed; the bit is cleared before dispatch.
     */
    public static Object collectPreferences(DataStoreBackend backend, List allowList, Continuation completion) {
        MapIterationContinuation frame;
        if (completion instanceof MapIterationContinuation
                && (((MapIterationContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (MapIterationContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new MapIterationContinuation(backend, completion);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Iterator it;
        Preferences.Key key = null;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.L$0 = backend;
                // Copied into a HashSet so each membership test is constant time; null keeps every
                // key.
                frame.L$1 = allowList != null ? new HashSet(allowList) : null;
                // A LinkedHashMap keeps the keys in the order the key set yields them.
                frame.L$2 = new LinkedHashMap();
                frame.label = 1;
                final DataStore store = backend.store;
                // the key set of the first stored Preferences, through PrefsCollector
                Flow keys = (collector, next) -> store.getData().collect(new PrefsCollector(collector), next);
                result = FlowKt.first(keys, frame);
                if (result == suspended) {
                    return suspended;
                }
            // Falls through from case 0 when the first read did not suspend.
            case 1:
                ResultKt.throwOnFailure(result);
                it = ((Set) result).iterator();
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                // Restores the iterator and the key whose value has just arrived in result.
                it = frame.L$3;
                key = frame.L$4;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Set allowSet = frame.L$1;
        Map map = frame.L$2;
        while (true) {
            // result holds the value read for key
            if (key != null && result != null && (allowSet == null || allowSet.contains(key.getName()))) {
                map.put(key.getName(), result);
            }
            if (!it.hasNext()) {
                return map;
            }
            key = (Preferences.Key) it.next();
            // Saved before the read, so a resume at label 2 continues the loop where it stopped.
            frame.L$3 = it;
            frame.L$4 = key;
            frame.label = 2;
            // Kind 3 reads the value whatever its type, so strings, booleans and numbers all reach
            // the map.
            result = FlowKt.first(new KeyedFlow(frame.L$0.store.getData(), key, 3), frame);
            if (result == suspended) {
                return suspended;
            }
        }
    }
}
