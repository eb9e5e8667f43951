package flipboard.gui.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages shown one at a time, each at the list's full size. A drag along the flip axis moves the
 * current page and shows its neighbour; let go past a quarter page, it flips to that neighbour,
 * else it settles back.
 */
public class SectionPageList extends ViewGroup {
    private static final long SETTLE_DURATION = 250;

    /**
     * Flipping past the last page goes on to the first, and back.
     */
    protected boolean loopPages = true;
    /**
     * Pages flip along the vertical axis instead of the horizontal one.
     */
    protected boolean vertical;
    protected int pageWidth;
    protected int pageHeight;
    /**
     * Along the flip axis, measured from the page centre: where the current drag started, and how
     * far the pages are moved from rest.
     */
    protected float dragStart;
    protected float dragOffset;
    protected int currentPageIndex;

    private final int touchSlop;
    private float downPosition;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public SectionPageList(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds the page at the index, or at the end for -1. The page shown stays shown.
     */
    public void addPage(int index, View page) {
        if (index >= 0 && index <= currentPageIndex && getChildCount() > 0) {
            currentPageIndex++;
        }
        addView(page, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getPosition() {
        return currentPageIndex;
    }

    /**
     * Shows the page at once, without a flip.
     */
    public void flipTo(int page) {
        stopSettling();
        dragOffset = 0;
        currentPageIndex = Math.max(0, Math.min(page, getChildCount() - 1));
        positionPages();
    }

    /**
     * Flips to the next or previous page, animated from where a drag left the pages. At either end
     * of a list that does not loop, the pages settle back instead.
     */
    public void flip(PageDirection direction) {
        int count = getChildCount();
        int target = currentPageIndex + (direction == PageDirection.NEXT ? 1 : -1);
        if (loopPages && count > 0) {
            target = (target + count) % count;
        }
        if (target < 0 || target >= count || target == currentPageIndex) {
            settle(dragOffset, false);
            return;
        }
        currentPageIndex = target;
        // The new page starts from where it stood beside the old one.
        settle(dragOffset + (direction == PageDirection.NEXT ? pageSize() : -pageSize()), true);
    }

    /**
     * Called when a flip has brought a new page to rest.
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
            settleAnimator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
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
            getChildAt(i).layout(0, 0, pageWidth, pageHeight);
        }
        positionPages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /**
     * Follows a touch. Returns true once it has moved past the touch slop and drags the pages.
     */
    private boolean track(MotionEvent event) {
        float position = vertical ? event.getY() - pageHeight / 2 : event.getX() - pageWidth / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch catches pages that are still settling where they are.
                stopSettling();
                downPosition = position;
                dragStart = position - dragOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - downPosition) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragOffset = position - dragStart;
                    positionPages();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (dragOffset < -pageSize() / 4) {
                        flip(PageDirection.NEXT);
                    } else if (dragOffset > pageSize() / 4) {
                        flip(PageDirection.PREVIOUS);
                    } else {
                        settle(dragOffset, false);
                    }
                    return true;
                } else if (dragOffset != 0) {
                    settle(dragOffset, false);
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
            if (loopPages) {
                // Each page goes on the nearer side of the current one.
                relative = (relative + count) % count;
                if (relative * 2 >= count) {
                    relative -= count;
                }
            }
            float offset = relative * size + dragOffset;
            View page = getChildAt(i);
            page.setVisibility(relative == 0 || Math.abs(offset) < size ? VISIBLE : INVISIBLE);
            page.setTranslationX(vertical ? 0 : offset);
            page.setTranslationY(vertical ? offset : 0);
        }
    }

    /**
     * Animates the pages from the offset to rest. When flipped, onFlipFinished follows.
     */
    private void settle(float fromOffset, final boolean flipped) {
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
                if (animation == settleAnimator) {
                    settleAnimator = null;
                }
                if (flipped) {
                    onFlipFinished();
                }
            }
        });
        settleAnimator.start();
    }

    /**
     * Stops a settling animation where it is.
     */
    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
    }
}
