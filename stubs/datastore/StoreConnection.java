// Stands in for androidx.datastore.core.StorageConnection as DataStoreImpl holds it: an open file connection.
package datastore;

public final class StoreConnection {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
