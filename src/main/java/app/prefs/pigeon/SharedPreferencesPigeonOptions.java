/*
 * Value holder for a file name and a DataStore flag. equals, hashCode and toString are all based
 * on both fields and go through the PigeonUtils deep helpers.
 */
package app.prefs.pigeon;

public final class SharedPreferencesPigeonOptions {

    public final String fileName;

    public final boolean useDataStore;

    public SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
        this.fileName = fileName;
        this.useDataStore = useDataStore;
    }

    public final boolean equals(Object other) {
        // Null and any other class compare unequal; the class match is exact.
        if (other == null || !other.getClass().equals(SharedPreferencesPigeonOptions.class)) {
            return false;
        }
        // The same instance is equal without comparing fields.
        if (this != other) {
            SharedPreferencesPigeonOptions that = (SharedPreferencesPigeonOptions) other;
            if (!r2.PigeonUtils.deepEquals(this.fileName, that.fileName) || !r2.PigeonUtils.deepEquals(this.useDataStore, that.useDataStore)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Computed as (classHash*31 + hash(fileName))*31 + hash(useDataStore), so two equal
        // options always give the same hash.
        return r2.PigeonUtils.deepHash(this.useDataStore) + ((r2.PigeonUtils.deepHash(this.fileName) + (SharedPreferencesPigeonOptions.class.hashCode() * 31)) * 31);
    }

    public final String toString() {
        // Produces text such as SharedPreferencesPigeonOptions(fileName=prefs, useDataStore=true).
        StringBuilder sb = new StringBuilder("SharedPreferencesPigeonOptions(fileName=");
        sb.append(this.fileName);
        sb.append(", useDataStore=");
        sb.append(this.useDataStore);
        sb.append(')');
        return sb.toString();
    }
}
