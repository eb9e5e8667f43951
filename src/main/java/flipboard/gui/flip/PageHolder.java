/*
 * A frame that holds one page view and sizes it to the whole holder at layout. The owning list
 * places and shows the holders, and a holder can be emptied with setView(null) and reused for
 * later pages. Its index is looked up in the list each time it is asked for, so it follows pages
 * added or removed before it.
 */
package flipboard.gui.flip;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one page of a SectionPageList: the list's child at the page's index, with the page view
 * filling it.
 */
public class PageHolder extends FrameLayout implements FlipContainer {
    /**
     * In milliseconds, as ObjectAnimator takes it.
     */
    private static final long ANIMATE_IN_DURATION = 300;

    /**
     * Set by the list's user for a page whose group has no items of its own.
     */
    public boolean isEmptyPage;

    private final SectionPageList pageList;
    private View view;

    PageHolder(Context context, SectionPageList pageList) {
        super(context);
        this.pageList = pageList;
    }

    /**
     * The page view, or null while the holder waits unused for another page.
     */
    public View getView() {
        return view;
    }

    /**
     * Puts the page in the holder in place of the one it held; null leaves it empty.
     */
    void setView(View page) {
        removeAllViews();
        view = page;
        // A new page starts as not empty, so the list's user has to set the flag again if it
        // applies.
        isEmptyPage = false;
        if (page != null) {
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The page fills the holder, whatever height it measured (a section page measures only the
     * room its items get, and lays them out below its bar in the whole page).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (view != null) {
            // Coordinates are relative to the holder, so the page spans from (0, 0) to the
            // holder's width and height.
            view.layout(0, 0, right - left, bottom - top);
        }
    }

    /**
     * Fades the page in from transparent.
     */
    public void animateIn() {
        // The fade starts from 0 at once, whatever alpha the holder had.
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f);
        fade.setDuration(ANIMATE_IN_DURATION);
        fade.start();
    }

    /**
     * Has the page laid out and drawn again, as after pages were added or removed before it: what
     * it draws may depend on its index.
     */
    public void refresh() {
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    @Override
    public int getCurrentIndex() {
        // A linear search of the list's holders, giving -1 once the holder has been removed from
        // the list.
        return pageList.getPageHolders().indexOf(this);
    }

    @Override
    public ViewGroup getContainer() {
        return this;
    }

    @Override
    public int getActiveFlipCount() {
        return pageList.getActiveFlipCount();
    }
}
