/*
 * A progress bar that is always indeterminate, set in the constructor, so it spins without showing
 * any amount of progress.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown while something loads.
 */
public class FLBusyView extends ProgressBar {

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
