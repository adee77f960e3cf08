/*
 * Compares strings so that two nulls are equal and null equals no string.
 */
package mobi.oneway.sdk.common.util;

public class StringUtils {
    public static boolean nullSafeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
