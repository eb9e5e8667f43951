/*
 * Reads the user's first-launch A/B variant from the shared preferences, defaulting to CONTROL
 * when none is stored.
 */
package flipboard.abtest.firstlaunch;

import flipboard.service.FlipboardManager;

/**
 * The first launch A/B test. The variant is the name stored in the preference
 * "first_launch_variant"; without one the user is in CONTROL.
 */
public final class FirstLaunchTest {

    private FirstLaunchTest() {
    }

    public static FirstLaunchVariant getVariant() {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return FirstLaunchVariant.valueOf(FlipboardManager.instance.prefs.getString("first_launch_variant", FirstLaunchVariant.CONTROL.name()));
    }
}
