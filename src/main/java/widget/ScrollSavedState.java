/*
 * Saved view state that adds one int scroll position to the base state, written after the
 * superclass data and read back in the same order.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<ScrollSavedState> CREATOR =
            new android.support.v4.media.ParcelableCreator(15);

    /**
     * Stays 0 when built from a superstate through the Parcelable constructor.
     */
    public int scrollPosition;

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Must remain the last write, matching the read order in the Parcel constructor.
        parcel.writeInt(this.scrollPosition);
    }

    public ScrollSavedState(Parcel parcel) {
        super(parcel);
        this.scrollPosition = parcel.readInt();
    }

    public ScrollSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
