/*
 * Adds a helper that keeps dialog settings in the fragment's arguments Bundle, making that Bundle
 * on demand.
 */
package flipboard.gui.dialog;

import android.os.Bundle;

/**
 * Base of the app's dialogs. Their settings live in the fragment's arguments, so they survive the
 * fragment being recreated.
 */
public class FLDialogFragment extends ActionBarHost {

    /**
     * Returns the arguments, creating them on first use, so settings can be made before show.
     */
    protected final Bundle ensureArguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            // A fragment refuses setArguments once it is active, so the first setting has to come
            // before show.
            setArguments(args);
        }
        return args;
    }
}
