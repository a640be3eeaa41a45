/*
 * Writes a ScrollSavedState holding a super state Bundle and scroll position 321 into a Parcel,
 * reads it back through CREATOR, and checks that both survive.
 */
package widget;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollSavedStateTest {

    @Test
    public void parcelRoundTripKeepsPositionAndSuperState() {
        Bundle superState = new Bundle();
        superState.putString("k", "v");
        ScrollSavedState state = new ScrollSavedState(superState);
        state.scrollPosition = 321;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewind to the start, or CREATOR would read past the written data.
        parcel.setDataPosition(0);
        ScrollSavedState back = ScrollSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(321, back.scrollPosition);
        assertEquals("v", ((Bundle) back.getSuperState()).getString("k"));
    }
}
