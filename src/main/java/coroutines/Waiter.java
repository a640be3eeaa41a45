/*
 * Joins a task scope with the suspend and offer operations in one type.
 */
package coroutines;

import jobs.TaskScope;

public interface Waiter extends TaskScope,SuspendContinuation {}
