/*
 * Checks that InsetsReader reads an activity's insets as the window manager reports them. The
 * converted WindowInsets must equal the insets from the current window metrics, and the system-bar
 * top and bottom must match field by field in the reader's own EdgeInsets.
 */
package app.insets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowManager;

import graphics.EdgeInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viewinsets.WindowInsetsState;

@RunWith(RobolectricTestRunner.class)
public class InsetsReaderTest {

    @Test
    public void readsCurrentWindowInsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowInsets want = activity.getSystemService(WindowManager.class).getCurrentWindowMetrics()
                .getWindowInsets();
        WindowInsetsState got = InsetsReader.INSTANCE.readInsets(activity);
        assertEquals(want, got.toWindowInsets());
        Insets bars = want.getInsets(WindowInsets.Type.systemBars());
        EdgeInsets edges = got.impl.getInsets(WindowInsets.Type.systemBars());
        // Joining top and bottom into one string makes a single assertion show both values on a
        // mismatch.
        assertEquals(bars.top + "," + bars.bottom, edges.top + "," + edges.bottom);
    }
}
