/*
 * Value holder that pairs a JSON-encoded string with a StringListResultType. equals, hashCode and
 * toString are all based on both fields and go through the PigeonUtils deep helpers.
 */
package app.prefs.pigeon;

public final class StringListResult {

    public final String jsonEncodedValue;

    public final StringListResultType type;

    public StringListResult(String jsonEncodedValue, StringListResultType resultType) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = resultType;
    }

    public final boolean equals(Object other) {
        // Null and any other class compare unequal; the class match is exact.
        if (other == null || !other.getClass().equals(StringListResult.class)) {
            return false;
        }
        // The same instance is equal without comparing fields.
        if (this != other) {
            StringListResult that = (StringListResult) other;
            if (!r2.PigeonUtils.deepEquals(this.jsonEncodedValue, that.jsonEncodedValue) || !r2.PigeonUtils.deepEquals(this.type, that.type)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Computed as (classHash*31 + hash(jsonEncodedValue))*31 + hash(type), so two equal
        // results always give the same hash.
        return r2.PigeonUtils.deepHash(this.type) + ((r2.PigeonUtils.deepHash(this.jsonEncodedValue) + (StringListResult.class.hashCode() * 31)) * 31);
    }

    public final String toString() {
        // Produces text of the form StringListResult(jsonEncodedValue=..., type=...).
        StringBuilder sb = new StringBuilder("StringListResult(jsonEncodedValue=");
        sb.append(this.jsonEncodedValue);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(')');
        return sb.toString();
    }
}
