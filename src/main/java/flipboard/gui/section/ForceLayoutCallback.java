package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

/**
 * Callback to force layout on a View.
 */
final class ForceLayoutCallback implements Callback {
    final SectionDebugListener debugListener;

    ForceLayoutCallback(SectionDebugListener debugListener) {
        this.debugListener = debugListener;
    }

    /**
     * view must be a View, or the cast throws. Only this view is marked; its children are not.
     */
    @Override
    public final void onResult(Object view) {
        ((View) view).forceLayout();
    }
}
