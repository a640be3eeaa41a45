// Stands in for androidx.datastore.core.DataStoreImpl (internal): its in-memory state cache and lazily opened connection.
package datastore;

public final class StoreImpl {
    public final Cache cache = new Cache();
    public final LazyConnection connection = new LazyConnection();

    public static final class Cache {
        public volatile Object current;

        /**
         * Always overwrites; androidx keeps final state, and data unless versions increase.
         */
        public void update(Object state) {
            current = state;
        }
    }

    public static final class LazyConnection {
        public volatile Object value = values.Uninitialized.INSTANCE;

        public synchronized Object get() {
            if (value == values.Uninitialized.INSTANCE) value = new StoreConnection();
            return value;
        }
    }
}
