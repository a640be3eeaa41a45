/*
 * Holds three immutable ints for one control; nothing here checks that min ≤ def ≤ max.
 */
package limits;

/** The range a camera control reports: min and max, and the card's default value. */
public final class ValueRange {
    public final int min;
    public final int max;
    public final int def;

    public ValueRange(int min, int max, int def) {
        this.min = min;
        this.max = max;
        this.def = def;
    }
}
