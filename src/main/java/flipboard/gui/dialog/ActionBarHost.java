/*
 * Gives dialogs a back handler that closes them by default and a typed getter for the activity
 * they are shown in.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

import flipboard.activities.BackPressedListener;
import flipboard.activities.FlipboardActivity;

/**
 * A dialog that can carry an FLActionBar of its own: the bar is attached to it, and the bar's back
 * button goes to onBackPressed here instead of to the activity.
 */
public class ActionBarHost extends DialogFragment implements BackPressedListener {

    /**
     * Closes the dialog. Dialogs that go back within themselves first override this.
     */
    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    /**
     * The activity the dialog is shown in, or null while it is not attached.
     */
    public final FlipboardActivity getFlipboardActivity() {
        // The cast assumes the dialog is only ever shown in a FlipboardActivity; any other
        // activity would make it throw ClassCastException.
        return (FlipboardActivity) getActivity();
    }
}
