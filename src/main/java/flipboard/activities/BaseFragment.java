/*
 * Base class for the app's fragments; by default a fragment supplies no action bar of its own.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;

import flipboard.gui.actionbar.FLActionBar;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The action bar the fragment shows itself, or null when it shows none.
     */
    public FLActionBar getActionBar() {
        return null;
    }
}
