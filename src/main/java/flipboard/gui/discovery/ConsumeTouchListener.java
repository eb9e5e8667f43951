package flipboard.gui.discovery;

import android.view.MotionEvent;
import android.view.View;

/** onTouch() consumes touch events so they don't trickle down to views behind this view. */
final class ConsumeTouchListener implements View.OnTouchListener {
    final RightDrawerDiscoveryFragment fragment;

    ConsumeTouchListener(RightDrawerDiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every event as handled.
        return true;
    }
}
