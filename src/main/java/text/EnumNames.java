/*
 * Maps anchor kind codes to names; Widget's side anchors use 2 to 5, which name LEFT, TOP, RIGHT
 * and BOTTOM.
 */
package text;

public final class EnumNames {

    /** Names of the anchor kinds 1 to 9. */
    public static String typeName(int kind) {
        switch (kind) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            // Out-of-range codes, 0 included, give the text "null", not a null reference.
            default: return "null";
        }
    }
}
