/*
 * Lets code ask for a page's index, its view group, the list's running flips and the size, without
 * knowing whether it holds a whole list or a single page holder.
 */
package flipboard.gui.flip;

import android.view.ViewGroup;

/**
 * A view that stands for a place in a page list: the list itself, at its current page, or the
 * holder of one page, at that page.
 */
public interface FlipContainer {
    /**
     * Index of the page this container shows, or -1 for a holder that is in no list.
     */
    int getCurrentIndex();

    /**
     * The view group holding that page, or null when there is none.
     */
    ViewGroup getContainer();

    /**
     * Flips running in the list the container belongs to.
     */
    int getActiveFlipCount();

    int getWidth();

    int getHeight();
}
