/*
 * An immutable holder for one WaitingTask, printed as WaiterEB with the wrapped task.
 */
package coroutines;

import jobs.WaitingTask;

public final class WaiterBox {
    public final WaitingTask waiter;

    @Override
    public String toString() {
        return "WaiterEB(" + waiter + ")";
    }

    public WaiterBox(WaitingTask waiter) {
        this.waiter = waiter;
    }
}
