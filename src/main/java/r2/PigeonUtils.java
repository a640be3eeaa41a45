/*
 * Compares and hashes nested values by content: primitive arrays through Arrays, Object arrays by
 * viewing them as lists, lists item by item and maps entry by entry, recursing into every element.
 * deepHash takes the same type branches as deepEquals, and anything outside them falls back to
 * equals and hashCode.
 */
package r2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Deep equality and deep hash of pigeon values: arrays, lists and maps by content. */
public final class PigeonUtils {

    public static boolean deepEquals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if (a instanceof double[] && b instanceof double[]) {
            return Arrays.equals((double[]) a, (double[]) b);
        }
        // Only when both sides are Object arrays; an Object[] against a List falls through to
        // Objects.equals and compares unequal.
        if (a instanceof Object[] && b instanceof Object[]) {
            return deepEquals(Arrays.asList((Object[]) a), Arrays.asList((Object[]) b));
        }
        if (a instanceof List && b instanceof List) {
            List x = (List) a;
            List y = (List) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!deepEquals(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map x = (Map) a;
            Map y = (Map) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (Object e : x.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // Keys are matched by the other map's own lookup, not by deepEquals; containsKey
                // also tells a missing key from one mapped to null.
                if (!y.containsKey(entry.getKey()) || !deepEquals(entry.getValue(), y.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        // Also reached for mismatched kinds such as byte[] against int[], where array equals is
        // identity, so those pairs compare unequal.
        return Objects.equals(a, b);
    }

    public static int deepHash(Object value) {
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            return Arrays.hashCode((double[]) value);
        }
        if (value instanceof Object[]) {
            return deepHash(Arrays.asList((Object[]) value));
        }
        if (value instanceof List) {
            int hash = 1;
            for (Object item : (List) value) {
                // Same 31-based formula as List.hashCode but with deep item hashes; for [1, 2] it
                // gives (1×31+1)×31+2 = 994.
                hash = (hash * 31) + deepHash(item);
            }
            return hash;
        }
        if (value instanceof Map) {
            int hash = 0;
            for (Object e : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // Summed, so the result does not depend on iteration order, as with Map.hashCode.
                hash += deepHash(entry.getKey()) ^ deepHash(entry.getValue());
            }
            return hash;
        }
        return value != null ? value.hashCode() : 0;
    }
}
