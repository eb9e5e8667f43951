package flipboard.service;

import android.view.MotionEvent;
import android.view.View;

import flipboard.util.Log;

/**
 * Records how the user uses the screens' controls, in the "usage" log.
 */
public final class UsageTracker {
    public static final UsageTracker instance = new UsageTracker();
    static final Log log = Log.getLog("usage");

    private UsageTracker() {
    }

    /**
     * Logs each tap on the view under the name. The tap still reaches the view's own listeners.
     */
    public void trackView(View view, final String name) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    log.info("tapped %s", name);
                }
                return false;
            }
        });
    }
}
