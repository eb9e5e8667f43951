/*
 * Static helper only: the private constructor prevents instances, and the country is read from the
 * JVM's default locale on every call.
 */
package flipboard.region;

import java.util.Locale;

public final class RegionUtil {

    private RegionUtil() {
    }

    /**
     * The country of the default locale, e.g. "US"; empty if it has none.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
