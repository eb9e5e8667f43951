/*
 * Builds alert dialogs in the platform's light device-default alert dialog theme.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert builder in the app's dialog theme.
 */
public class ThemedAlertBuilder extends AlertDialog.Builder {

    public ThemedAlertBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
