// Stands in for kotlinx.coroutines.CoroutineScope as the producer scope's supertype (no members are called).
package jobs;

public interface TaskScope {
}
