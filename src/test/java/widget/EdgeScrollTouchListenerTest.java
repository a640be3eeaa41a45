/*
 * Checks under Robolectric that EdgeScrollTouchListener scrolls a ScrollableListView while a touch
 * is held near its top or bottom edge, and stops once the touch is lifted. Frames are paused, so
 * time moves only through idle, and the scroll at each step can be read with offset.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.time.Duration;

import listview.ScrollableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class EdgeScrollTouchListenerTest {
    private ScrollableListView list;
    private EdgeScrollTouchListener listener;

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    private void show(int rows) {
        // Frames come only as the clock moves on, so a held scroll can be watched step by step.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ScrollableListView(activity);
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) items[i] = "row " + i;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // The list is 400 px tall and as wide as the window, so y 395 and y 5 lie within 5 px of
        // its bottom and top edges.
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, 400));
        idle(100);
        listener = new EdgeScrollTouchListener(list);
        listener.enabled = true;
        list.setOnTouchListener(listener);
    }

    private void idle(long ms) {
        // One frame each 16 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 100f, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private int offset() {
        // Scroll distance in pixels, assuming every row has the first child's height: first
        // position 3, height 48 and top -10 give 154.
        return list.getFirstVisiblePosition() * list.getChildAt(0).getHeight() - list.getChildAt(0).getTop();
    }

    @Test
    public void heldNearAnEdgeScrollsThatWayUntilLifted() {
        show(100);
        touch(MotionEvent.ACTION_DOWN, 395f);
        // Half the tap timeout in, the list must not have moved yet.
        idle(EdgeScrollTouchListener.TAP_TIMEOUT / 2);
        assertEquals(0, offset());
        idle(700);
        int first = offset();
        assertTrue(first > 0);
        // A move at the same spot keeps the scroll going.
        touch(MotionEvent.ACTION_MOVE, 395f);
        idle(500);
        int held = offset();
        assertTrue(held > first);

        touch(MotionEvent.ACTION_UP, 395f);
        idle(1000);
        int stopped = offset();
        // A second idle with no change shows that the scroll has ended, not just slowed.
        idle(1000);
        assertEquals(stopped, offset());
        assertFalse(listener.atEdge);

        touch(MotionEvent.ACTION_DOWN, 5f);
        idle(1000);
        assertTrue(offset() < stopped);
        touch(MotionEvent.ACTION_UP, 5f);
    }

    @Test
    public void shortListDoesNotScroll() {
        // Two rows fit in 400 px, so there is nothing to scroll and atEdge stays false.
        show(2);
        touch(MotionEvent.ACTION_DOWN, 395f);
        idle(1000);
        assertEquals(0, offset());
        assertFalse(listener.atEdge);
    }
}
