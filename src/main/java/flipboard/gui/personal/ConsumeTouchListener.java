/*
 * Reports every touch on the view it is attached to as handled, so that view claims each gesture
 * and its default touch handling never runs.
 */
package flipboard.gui.personal;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final LeftDrawerPersonalFragment fragment;

    ConsumeTouchListener(LeftDrawerPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
