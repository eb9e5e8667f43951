/*
 * Null-safe equality, with stringEquals as the String-typed form of the same test.
 */
package flipboard.util;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        // a == b covers two nulls and the same object; otherwise a's own equals decides.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean stringEquals(String a, String b) {
        return equals(a, b);
    }
}
