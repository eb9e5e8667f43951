/*
 * Stacks its visible children in one vertical column centred on the page. onMeasure takes whatever
 * size the parent offers and measures each child against the column's width limit with free
 * height. onLayout then adds up those measured heights and the gaps to centre the column
 * vertically, and centres each child horizontally. Children that are GONE are neither measured nor
 * placed and take no gap.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;

/**
 * The page that shows a new reader how to use the feed, once, in place of the first
 * interstitial. Its children (a title and the hints) are stacked in one column, centred on the
 * page, no wider than feed_guide_max_width and item_spacing apart.
 */
public class FeedFirstGuideView extends ViewGroup {
    private final int maxContentWidth;
    private final int spacing;

    public FeedFirstGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxContentWidth = getResources().getDimensionPixelSize(R.dimen.feed_guide_max_width);
        spacing = getResources().getDimensionPixelSize(R.dimen.item_spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Column width is the inner width capped by feed_guide_max_width and floored at 0. A 1200
        // px page with 40 px padding on each side and a 720 px cap gives 720; padding wider than
        // the page gives 0.
        int contentWidth = Math.max(0, Math.min(maxContentWidth, width - getPaddingLeft() - getPaddingRight()));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        // Height is left free so each child reports its natural height, which onLayout adds up to
        // centre the column.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The column is centred both ways; a column higher than the page starts at the top padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A gap is added only once the column already has height, so gaps fall between
                // children and not before the first.
                columnHeight += (columnHeight > 0 ? spacing : 0) + child.getMeasuredHeight();
            }
        }
        int innerHeight = (b - t) - getPaddingTop() - getPaddingBottom();
        // Example: a 1000 px inner height with children of 300 and 200 px and 20 px spacing makes
        // a 520 px column, so the first child starts 240 px below the top padding. Negative slack
        // is clamped to 0.
        int y = getPaddingTop() + Math.max(0, (innerHeight - columnHeight) / 2);
        int innerLeft = getPaddingLeft();
        int innerWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is centred across the full inner width, which can be wider than the
            // column cap.
            int x = innerLeft + (innerWidth - child.getMeasuredWidth()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + spacing;
        }
    }
}
