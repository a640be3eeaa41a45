// Stands in for kotlinx.coroutines.sync's Semaphore/Mutex as a lock whose permit a completion handler gives back.
package sync;

public interface Releasable {
    void release();
}
