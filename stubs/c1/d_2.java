// Stand-in for appcompat's TintTypedArray: a TypedArray (g) read for tint colours.
package c1;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class d_2 {
    public final TypedArray g;

    public d_2(TypedArray array) {
        this.g = array;
    }

    public ColorStateList F(int index) {
        return g.getColorStateList(index);
    }
}
