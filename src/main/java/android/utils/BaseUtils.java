/*
 * Null-safe check that a string is non-null and has at least one character.
 */
package android.utils;

public class BaseUtils {
    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
