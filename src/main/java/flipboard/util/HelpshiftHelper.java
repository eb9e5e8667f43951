// Stand-in for the outside help and support service, which this build does not have: it shows a
// plain dialog saying so.
package flipboard.util;

import android.app.AlertDialog;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

/**
 * Holds only a static method; the private constructor keeps it from being instantiated.
 */
public final class HelpshiftHelper {
    private HelpshiftHelper() {
    }

    /**
     * faqId names the help article to open, or null for the help start page.
     */
    public static void showHelp(FlipboardActivity activity, String faqId) {
        // Every call shows the same alert, with a title, a message and an OK button whose null
        // listener just closes the dialog.
        activity.showAlert(new AlertDialog.Builder(activity).setTitle(R.string.help_title).setMessage(R.string.help_unavailable_message).setPositiveButton(R.string.ok_button, null));
    }
}
