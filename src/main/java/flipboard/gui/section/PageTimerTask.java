/*
 * Abstract TimerTask that keeps the page View it runs for, so subclasses can use it in run.
 */
package flipboard.gui.section;

import android.view.View;

import java.util.TimerTask;

/**
 * A timer task that works for a page view.
 */
public abstract class PageTimerTask extends TimerTask {
    protected final View page;

    protected PageTimerTask(View page) {
        this.page = page;
    }
}
