/*
 * Parcelable.Creator that builds objects by kind. Only kind 15 is handled: it restores a
 * ScrollSavedState from a parcel or makes an array of them.
 */
package android.support.v4.media;

import android.os.Parcel;
import android.os.Parcelable;

import widget.ScrollSavedState;

public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The constructor accepts any other kind, but that kind throws here on first use.
        switch (kind) {
            case 15:
                return new ScrollSavedState(parcel);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 15:
                return new ScrollSavedState[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
