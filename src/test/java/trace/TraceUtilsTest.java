/*
 * Checks, through Robolectric's trace shadow, which section name TraceUtils.beginTrace opens.
 */
package trace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TraceUtilsTest {

    @Test
    public void longLabelIsCutTo124PlusDots() {
        String label = "x".repeat(200);
        TraceUtils.beginTrace(label);
        // The newest section sits at the head of the deque; 124 characters plus three dots make
        // 127, the longest section name Android's Trace accepts.
        assertEquals("x".repeat(124) + "...", ShadowTrace.getCurrentSections().peekFirst());
        TraceUtils.beginTrace("short");
        assertEquals("short", ShadowTrace.getCurrentSections().peekFirst());
    }
}
