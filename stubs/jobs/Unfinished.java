// Stands in for kotlinx.coroutines.Incomplete: the state of a job not yet complete (active, or cancelling when not).
package jobs;

public final class Unfinished {
    private final boolean active;

    public Unfinished(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
