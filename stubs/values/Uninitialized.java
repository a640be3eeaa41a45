// Stands in for kotlin's internal UNINITIALIZED_VALUE: the value of a lazy not yet computed.
package values;

public final class Uninitialized {
    public static final Uninitialized INSTANCE = new Uninitialized();

    private Uninitialized() {
    }
}
