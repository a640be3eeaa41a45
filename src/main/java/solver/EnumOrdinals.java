/*
 * Converts 1-based enum codes to 0-based ordinals, e.g. 3 becomes 2.
 */
package solver;

public final class EnumOrdinals {
    /** Int-coded enums count from 1; 0 stands for null and has no ordinal. */
    public static int ordinal(int v) {
        if (v == 0) {
            throw new NullPointerException();
        }
        return v - 1;
    }
}
