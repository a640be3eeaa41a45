// Stands in for kotlinx.coroutines' internal Waiter: a suspended send or receive kept by a channel (a type only).
package jobs;

public interface WaitingTask {
}
