/*
 * Touches go through track, which turns finger movement into dragOffset. positionPages then
 * translates every holder by its distance from currentPageIndex plus dragOffset, since all holders
 * are laid out in the same place. Flips change currentPageIndex at once and then animate
 * dragOffset back to zero with settle, and the animator's end runs finishFlip, which counts the
 * flip and tells the listeners. FlipHandler counts the running flips, so work queued with
 * runWhenIdle waits until the pages are at rest. currentPageIndex, dragOffset and leavingPage are
 * shared by all these steps, and changes to them are followed by positionPages.
 */
package flipboard.gui.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.util.CallbackList;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages shown one at a time, each at the list's full size. A drag along the flip axis moves the
 * current page and shows its neighbour; let go past a quarter page, it flips to that neighbour,
 * else it settles back. flip and setCurrentPage flip too. Each page sits in a PageHolder, the
 * list's child at the page's index.
 * <p>
 * Flip listeners get this list, a FlipState and the flip's PageDirection: FLIP_WILL_COMPLETE when
 * a flip sets off for another page (the current index is that page already), FLIP_FINISHED when
 * it has ended, FLIPS_IDLE when no flip runs any more, and FLIP_NEXT_TO_LOAD_MORE when a flip
 * forward finds no next page. A flip ends when its animation does, or when a touch, another flip
 * or flipTo stops it on the way.
 */
public class SectionPageList extends ViewGroup implements FlipContainer {
    /**
     * In milliseconds: the time any settle or flip animation takes, however far the pages have to
     * move.
     */
    private static final long SETTLE_DURATION = 250;

    /**
     * Flipping past the last page goes on to the first, and back.
     */
    protected boolean loopPages;
    /**
     * Pages flip along the vertical axis instead of the horizontal one.
     */
    protected boolean vertical;
    /**
     * Set in onLayout; before the first layout they are 0, so the quarter-page threshold is 0 too.
     */
    protected int pageWidth;
    protected int pageHeight;
    /**
     * Along the flip axis, measured from the page centre: where the current drag started, and how
     * far the pages are moved from rest.
     */
    protected float dragStart;
    protected float dragOffset;
    /**
     * Stays 0 in an empty list; a flip sets it to its target at once, before the animation runs.
     */
    protected int currentPageIndex;
    /**
     * Holders of removed pages are kept and given to the next pages added, instead of new ones
     * being made.
     */
    protected boolean reuseViews;
    /**
     * The holders of the pages, in page order.
     */
    protected final List<PageHolder> activePages = new ArrayList<PageHolder>();
    /**
     * Flips finished, and the index of the deepest page a flip or flipTo reached.
     */
    public int flipCount;
    /**
     * Neither counter is ever lowered by this class.
     */
    public int maxDepth;

    /**
     * Distance in pixels a touch must move before it counts as a drag, so taps still reach the
     * pages.
     */
    private final int touchSlop;
    private float downPosition;
    private boolean dragging;
    /**
     * Non-null while a settle or flip animation runs; settle always stops the running one before
     * starting another.
     */
    private ValueAnimator settleAnimator;
    /**
     * While a flip goes to a page that is not a neighbour of the one it left: that page, which
     * stands beside the new one while the pages between stay out of sight. Else -1.
     */
    private int leavingPage = -1;
    /**
     * The direction of the flip that finished last, reported with FLIPS_IDLE.
     */
    private PageDirection lastFlipDirection;
    /**
     * Filled only when reuseViews is set, and used last in, first out.
     */
    private final List<PageHolder> spareHolders = new ArrayList<PageHolder>();
    private final CallbackList<SectionPageList, FlipState, PageDirection> flipListeners =
            new CallbackList<SectionPageList, FlipState, PageDirection>(this);
    private final FlipHandler flipHandler = new FlipHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runnable instance, so updatePages can drop a pending refresh with removeCallbacks.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public SectionPageList(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addFlipListener(Observer<SectionPageList, FlipState, PageDirection> listener) {
        flipListeners.addObserver(listener);
    }

    public void removeFlipListener(Observer<SectionPageList, FlipState, PageDirection> listener) {
        flipListeners.removeObserver(listener);
    }

    /**
     * Adds the page at the end.
     */
    public PageHolder addPage(View page) {
        return addPage(-1, page);
    }

    /**
     * Adds the page at the index, or at the end for -1. The page shown stays shown.
     */
    public PageHolder addPage(int index, View page) {
        // A page added at or before the current index pushes it on by one: adding at 0 while page
        // 2 shows moves the index to 3. With no pages yet there is nothing to keep shown, so the
        // index stays 0.
        if (index >= 0 && index <= currentPageIndex && getChildCount() > 0) {
            currentPageIndex++;
        }
        // leavingPage moves with its page in the same way.
        if (index >= 0 && index <= leavingPage) {
            leavingPage++;
        }
        PageHolder holder = spareHolders.isEmpty() ? new PageHolder(getContext(), this) : spareHolders.remove(spareHolders.size() - 1);
        holder.setView(page);
        activePages.add(index < 0 ? activePages.size() : index, holder);
        // ViewGroup.addView appends for index -1, so the children keep the same order as
        // activePages.
        addView(holder, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        positionPages();
        return holder;
    }

    /**
     * Removes the page at the index. The page shown stays shown; when it is the one removed, the
     * page after it is shown, or before it for the last page.
     */
    public void removePage(int index) {
        PageHolder holder = activePages.remove(index);
        // The child views and the holder list change together, keeping child i and holder i the
        // same page.
        removeViewAt(index);
        holder.setView(null);
        if (reuseViews) {
            spareHolders.add(holder);
        }
        // A page removed before the current one pulls the index back by one. When the current page
        // itself is removed the index stays, which shows the page after it, unless that page was
        // last: with three pages showing 2, removing 2 leaves two pages and the index drops to 1.
        if (index < currentPageIndex || (currentPageIndex > 0 && currentPageIndex == activePages.size())) {
            currentPageIndex--;
        }
        if (index == leavingPage) {
            leavingPage = -1;
        } else if (index < leavingPage) {
            leavingPage--;
        }
        positionPages();
    }

    /**
     * Removes the page that shows the view, if one does.
     */
    public void removePageView(View page) {
        for (int i = 0; i < activePages.size(); i++) {
            if (activePages.get(i).getView() == page) {
                removePage(i);
                return;
            }
        }
    }

    /**
     * Puts the view in the first page in place of the one there, or adds it as the first page to
     * an empty list; then onSectionChanged follows.
     */
    public void setFirstPage(View page) {
        if (activePages.isEmpty()) {
            addPage(0, page);
        } else {
            activePages.get(0).setView(page);
        }
        onSectionChanged();
    }

    public int getPageCount() {
        return activePages.size();
    }

    @Override
    public int getCurrentIndex() {
        return currentPageIndex;
    }

    /**
     * The holders of the pages, in page order; the list can't be changed through it.
     */
    public List<PageHolder> getPageHolders() {
        return Collections.unmodifiableList(activePages);
    }

    /**
     * The holder of the page at the index, or null when there is no such page.
     */
    public PageHolder getPage(int index) {
        return index >= 0 && index < activePages.size() ? activePages.get(index) : null;
    }

    /**
     * The page view at the index, or null when there is no such page.
     */
    public View getPageView(int index) {
        PageHolder holder = getPage(index);
        return holder != null ? holder.getView() : null;
    }

    /**
     * The holder of the page shown.
     */
    @Override
    public ViewGroup getContainer() {
        // Null in an empty list, since index 0 then has no page.
        return getPage(currentPageIndex);
    }

    @Override
    public int getActiveFlipCount() {
        return flipHandler.getActiveFlipCount();
    }

    public FlipHandler getFlipHandler() {
        return flipHandler;
    }

    /**
     * Shows the page at once, without a flip.
     */
    public void flipTo(int page) {
        // Stopping first means a flip in progress finishes, with its listeners told, before the
        // new index is set.
        stopSettling();
        dragOffset = 0;
        // Clamped into the list; in an empty list min gives -1 and max lifts it to 0.
        currentPageIndex = Math.max(0, Math.min(page, getChildCount() - 1));
        maxDepth = Math.max(maxDepth, currentPageIndex);
        positionPages();
    }

    /**
     * Flips to the next or previous page, animated from where a drag left the pages. At either end
     * of a list that does not loop, the pages settle back instead, and a flip forward asks for more
     * pages.
     */
    public void flip(PageDirection direction) {
        int count = getChildCount();
        // For example, NEXT from page 2 of three gives 3, which a looping list wraps to (3 + 3) %
        // 3 = 0; PREVIOUS from 0 gives (-1 + 3) % 3 = 2.
        int target = currentPageIndex + (direction == PageDirection.NEXT ? 1 : -1);
        if (loopPages && count > 0) {
            target = (target + count) % count;
        }
        // target equals the current page only in a looping list of one page.
        if (target < 0 || target >= count || target == currentPageIndex) {
            settle(dragOffset, null);
            // Only a list that does not loop can get here with target >= count, since looping
            // keeps target inside the list.
            if (target >= count) {
                flipListeners.notifyObservers(FlipState.FLIP_NEXT_TO_LOAD_MORE, direction);
            }
            return;
        }
        startFlip(target, direction, true);
    }

    /**
     * Flips to the page, a page at the index's end of the list for one outside it. Pages between
     * are passed over: the new page comes in beside the one left.
     */
    public void setCurrentPage(int page) {
        // Clamped like flipTo, so 10 in a list of four pages goes to 3.
        int target = Math.max(0, Math.min(page, getChildCount() - 1));
        if (target != currentPageIndex && getChildCount() > 0) {
            PageDirection direction = target > currentPageIndex ? PageDirection.NEXT : PageDirection.PREVIOUS;
            // A flip of more than one page sets leavingPage, so only the page left and the target
            // show while it runs.
            startFlip(target, direction, Math.abs(target - currentPageIndex) == 1);
        }
    }

    public void flipToFirst() {
        setCurrentPage(0);
    }

    /**
     * Shows the first page at once, without a flip, and tells the flip listeners as a flip there
     * would (FLIP_WILL_COMPLETE).
     */
    public void resetToFirstPage() {
        flipTo(0);
        // No flip is counted, so FLIP_FINISHED and FLIPS_IDLE do not follow this.
        flipListeners.notifyObservers(FlipState.FLIP_WILL_COMPLETE, PageDirection.PREVIOUS);
    }

    /**
     * Returns the index flipped to.
     */
    public int flipToLast() {
        // currentPageIndex changes at once while the flip still animates, so the index returned is
        // the target.
        setCurrentPage(getChildCount() - 1);
        return currentPageIndex;
    }

    /**
     * Refreshes the pages after delayMs, at once for 0. A refresh still waiting is dropped.
     */
    public void updatePages(int delayMs) {
        handler.removeCallbacks(refreshRunnable);
        if (delayMs <= 0) {
            refresh();
        } else {
            handler.postDelayed(refreshRunnable, delayMs);
        }
    }

    /**
     * Puts every page where it belongs and has each one laid out and drawn again.
     */
    protected void refresh() {
        positionPages();
        for (PageHolder holder : activePages) {
            holder.refresh();
        }
    }

    /**
     * Called when the last running flip has finished: tells the flip listeners, then runs the work
     * waiting in the flip handler.
     */
    public void onScrollIdle() {
        // Listeners hear FLIPS_IDLE before queued work runs, and a queued task that starts a flip
        // keeps the rest waiting.
        flipListeners.notifyObservers(FlipState.FLIPS_IDLE, lastFlipDirection);
        flipHandler.runIdleTasks();
    }

    /**
     * Whether a drag moves the pages with it. When not, the pages stay at rest during a drag and
     * flip from there once it lets go past a quarter page.
     */
    protected boolean isScrollingEnabled() {
        return true;
    }

    /**
     * Called when setFirstPage has put a new first page in. The list needs nothing more;
     * subclasses drop what they keep about the content that was there.
     */
    protected void onSectionChanged() {
    }

    /**
     * Called when a flip has ended, before the flip listeners hear of it.
     */
    protected void onFlipFinished() {
    }

    /**
     * Called when the host resumes. The pages need nothing; subclasses restart their own work.
     */
    public void resume() {
    }

    /**
     * Called when the host pauses: a running flip ends at once, so the pages are at rest.
     */
    public void pause() {
        if (settleAnimator != null) {
            // end jumps the animator to its final value and runs its end listener, so a flip
            // finishes and FLIP_FINISHED is told instead of the flip staying half done.
            settleAnimator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every holder is measured at exactly the list's size, whatever its page asks for.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pageWidth = r - l;
        pageHeight = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // All holders share the same frame; only their translation in positionPages sets them
            // apart.
            getChildAt(i).layout(0, 0, pageWidth, pageHeight);
        }
        positionPages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a drag starts, returning true takes the rest of the gesture away from the pages.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Always true, so the list keeps getting the gesture even when no child took the down
        // event.
        return true;
    }

    /**
     * Follows a touch. Returns true once it has moved past the touch slop and drags the pages.
     */
    private boolean track(MotionEvent event) {
        // Positions are measured from the page centre along the flip axis; for example, x 700 on a
        // 1000-pixel-wide page gives 200.
        float position = vertical ? event.getY() - pageHeight / 2 : event.getX() - pageWidth / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch catches pages that are still settling where they are.
                stopSettling();
                downPosition = position;
                // Subtracting the current offset keeps pages caught mid-settle under the finger. A
                // later move sets dragOffset = position - dragStart, which starts from the offset
                // the pages already had.
                dragStart = position - dragOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - downPosition) > touchSlop) {
                    dragging = true;
                }
                if (dragging && isScrollingEnabled()) {
                    dragOffset = position - dragStart;
                    positionPages();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Without scrolling the pages never moved, so the finger's own travel decides.
                    float moved = isScrollingEnabled() ? dragOffset : position - dragStart;
                    // A drag left or up by more than a quarter page goes to the next page: on a
                    // 1000-pixel page, -300 passes -250 and flips NEXT, while -200 settles back.
                    if (moved < -pageSize() / 4) {
                        flip(PageDirection.NEXT);
                    } else if (moved > pageSize() / 4) {
                        flip(PageDirection.PREVIOUS);
                    } else {
                        settle(dragOffset, null);
                    }
                    return true;
                } else if (dragOffset != 0) {
                    settle(dragOffset, null);
                }
                break;
        }
        return dragging;
    }

    private float pageSize() {
        return vertical ? pageHeight : pageWidth;
    }

    /**
     * Puts each page beside the current one, moved by dragOffset. Only the current page and the
     * pages that show are visible.
     */
    private void positionPages() {
        int count = getChildCount();
        float size = pageSize();
        for (int i = 0; i < count; i++) {
            int relative = i - currentPageIndex;
            if (leavingPage >= 0 && relative != 0) {
                // The page left stands beside the new one; the others are put a list away.
                relative = i == leavingPage ? (leavingPage < currentPageIndex ? -1 : 1) : count;
            } else if (loopPages) {
                // Each page goes on the nearer side of the current one.
                relative = (relative + count) % count;
                // For example, with five pages showing page 0, page 4 has relative 4, and 8 >= 5
                // moves it to -1, left of page 0; page 2 stays at 2, off screen.
                if (relative * 2 >= count) {
                    relative -= count;
                }
            }
            float offset = relative * size + dragOffset;
            View page = getChildAt(i);
            // For example, with a 1000-pixel page dragged to -300, page +1 sits at 700 and shows,
            // while page -1 sits at -1300 and is hidden.
            page.setVisibility(relative == 0 || Math.abs(offset) < size ? VISIBLE : INVISIBLE);
            page.setTranslationX(vertical ? 0 : offset);
            page.setTranslationY(vertical ? offset : 0);
        }
    }

    /**
     * Starts a flip to the target page. It is counted before a running one is stopped, so that
     * one's end does not leave the list idle.
     */
    private void startFlip(int target, PageDirection direction, boolean neighbour) {
        // For example, with one flip running the count goes from 1 to 2, and the old flip's end
        // brings it back to 1, not 0.
        flipHandler.flipStarted();
        stopSettling();
        leavingPage = neighbour ? -1 : currentPageIndex;
        currentPageIndex = target;
        maxDepth = Math.max(maxDepth, currentPageIndex);
        // Listeners hear of the flip after the index has changed, as FLIP_WILL_COMPLETE promises,
        // but before the pages move.
        flipListeners.notifyObservers(FlipState.FLIP_WILL_COMPLETE, direction);
        // The new page starts from where it stood beside the old one.
        settle(dragOffset + (direction == PageDirection.NEXT ? pageSize() : -pageSize()), direction);
    }

    /**
     * Counts the flip and tells of its end; when it was the last one running, onScrollIdle
     * follows.
     */
    private void finishFlip(PageDirection direction) {
        flipCount++;
        lastFlipDirection = direction;
        onFlipFinished();
        flipListeners.notifyObservers(FlipState.FLIP_FINISHED, direction);
        if (flipHandler.flipFinished()) {
            onScrollIdle();
        }
    }

    /**
     * Animates the pages from the offset to rest. For a flip, given its direction, finishFlip
     * follows.
     */
    private void settle(float fromOffset, final PageDirection flipDirection) {
        // Stopping first keeps at most one animator running; a cancelled flip animation still runs
        // its end listener, which finishes that flip.
        stopSettling();
        dragOffset = fromOffset;
        positionPages();
        settleAnimator = ValueAnimator.ofFloat(fromOffset, 0);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragOffset = (Float) animation.getAnimatedValue();
                positionPages();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only while it still holds this animation, leaving a newer
                // one in place.
                if (animation == settleAnimator) {
                    settleAnimator = null;
                }
                if (flipDirection != null) {
                    // leavingPage is cleared before finishFlip, so the pages passed over are back
                    // in their places by the time listeners hear of the end.
                    leavingPage = -1;
                    positionPages();
                    finishFlip(flipDirection);
                }
            }
        });
        settleAnimator.start();
    }

    /**
     * Stops a settling animation where it is. One passing over pages ends at its page instead, as
     * the pages it hides could not be dragged from there.
     */
    private void stopSettling() {
        if (settleAnimator != null) {
            if (leavingPage >= 0) {
                // Unlike cancel, end jumps to offset 0 before the end listener runs; cancel leaves
                // the pages where they are, and both run the end listener.
                settleAnimator.end();
            } else {
                settleAnimator.cancel();
            }
        }
    }
}
