/*
 * Exercises DataStoreBackend against a real preferences file. Each test opens a backend on the
 * application, and close cancels the backend's coroutine scope and waits for the scope's job to
 * finish, so the file is free again. Values are written through the setters and read back with get
 * and getAll; getAll and clear take a list that limits them to the named keys, and null means
 * every key.
 */
package app.prefs.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.JobKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preferences backend on a real DataStore file in the app's files dir. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreBackendTest {

    private DataStoreBackend backend;

    @Before
    public void open() {
        backend = new DataStoreBackend(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        // cancelling the scope closes the file, so another backend may open it
        CoroutineScopeKt.cancel(backend.scope, null);
        // runBlocking joins the scope's job, so the backend has fully let go of the file before
        // the next test or backend opens it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> JobKt.getJob(backend.scope.getCoroutineContext()).join(c));
    }

    /**
     * Builds a map from alternating keys and values, so map("b", true) gives {b=true}.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void storedValuesSurviveANewBackendOnTheSameFile() throws Exception {
        backend.setBool("flag", true);
        backend.setString("name", "Дальбедор");
        backend.setBool("flag", false);
        // Closing by hand releases the file so a second backend can open it, and @After then
        // closes that second one.
        close();
        backend = new DataStoreBackend(RuntimeEnvironment.getApplication());
        // The later setBool wins, so false is read back, not true.
        assertEquals(Boolean.FALSE, backend.get("flag", 0));
        assertEquals("Дальбедор", backend.get("name", 1));
    }

    @Test
    public void keyedFlowReadsOneKeyForEachKind() throws Exception {
        backend.setBool("b", true);
        backend.setString("s", "text");
        // no setter stores a Long: write one through the store as the plugin's other writers would
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> PreferencesKt.edit(backend.store,
                (MutablePreferences p, Object k) -> { p.set(new Preferences.Key("n"), 7L); return Unit.INSTANCE; }, c));
        // Kinds 0, 1 and 2 read a Boolean, a String and a Long, and kind 3 reads the stored String
        // as well.
        assertEquals(Boolean.TRUE, backend.get("b", 0));
        assertEquals("text", backend.get("s", 1));
        assertEquals(7L, backend.get("n", 2));
        assertEquals("text", backend.get("s", 3));
        // a typed kind reads a value of another type as null
        assertNull(backend.get("s", 0));
        assertNull(backend.get("b", 2));
        for (int kind = 0; kind <= 3; kind++) {
            assertNull(backend.get("missing", kind));
        }
    }

    @Test
    public void getAllAnswersEveryValueOrTheAllowListed() throws Exception {
        backend.setBool("b", true);
        backend.setString("s", "text");
        backend.setString("t", "more");
        assertEquals(map("b", true, "s", "text", "t", "more"), backend.getAll(null));
        // Keys that are not stored are left out of the result rather than mapped to null; an empty
        // list yields an empty map, while null yields every value.
        assertEquals(map("s", "text", "b", true), backend.getAll(Arrays.asList("s", "b", "missing")));
        assertEquals(map(), backend.getAll(Arrays.asList()));
    }

    @Test
    public void clearRemovesTheAllowListedOrEverything() throws Exception {
        backend.setBool("b", true);
        backend.setString("s", "text");
        backend.setString("t", "more");
        // A listed key that is missing is ignored. An empty list removes nothing, while null
        // removes every key.
        backend.clear(Arrays.asList("s", "missing"));
        assertEquals(map("b", true, "t", "more"), backend.getAll(null));
        backend.clear(Arrays.asList());
        assertEquals(map("b", true, "t", "more"), backend.getAll(null));
        backend.clear(null);
        assertEquals(map(), backend.getAll(null));
    }
}
