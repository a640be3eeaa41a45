/*
 * Carries a solver variable's fixed kind and its mutable solution state; id -1 is the unset value,
 * and reset() restores it while leaving kind alone.
 */
package solver;

/** A solver variable of the given kind; reset() returns it to its unsolved state. */
public final class Variable {
    public final int kind;
    public int id = -1;
    public float value;
    public boolean isFinal;

    public Variable(int kind) {
        this.kind = kind;
    }

    public final void reset() {
        this.id = -1;
        this.value = 0f;
        this.isFinal = false;
    }
}
