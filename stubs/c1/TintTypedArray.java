// Stand-in for appcompat's TintTypedArray: a TypedArray (wrapped) read for tint colours.
package c1;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class TintTypedArray {
    public final TypedArray wrapped;

    public TintTypedArray(TypedArray array) {
        this.wrapped = array;
    }

    public ColorStateList getColorStateList(int index) {
        // No AppCompatResources lookup here, unlike appcompat.
        return wrapped.getColorStateList(index);
    }
}
