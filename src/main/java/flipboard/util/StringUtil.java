/*
 * Formats with String.format, so the device's default locale applies to numbers.
 */
package flipboard.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
