/*
 * Replaces separator characters one for one, so "a|b\nc" becomes "a b c" and the length is
 * unchanged.
 */
package text;

public final class TextHelper {

    /** Line breaks and '|' would split a trace line ("B|pid|label"): they become spaces. */
    public static String normalize(String label) {
        return label.replace('\n', ' ').replace('\r', ' ').replace('|', ' ');
    }
}
