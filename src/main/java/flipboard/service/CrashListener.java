/*
 * Gives the crash reporter the current user id from FlipboardManager each time it asks, so reports
 * follow a change of user.
 */
package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * What the app tells the crash reporter with a saved exception: the user it happened to.
 */
public class CrashListener extends CrashManagerListener {

    @Override
    public String getUserID() {
        return FlipboardManager.instance.getUserId();
    }
}
