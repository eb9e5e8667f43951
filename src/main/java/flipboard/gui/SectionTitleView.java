/*
 * Row that shows either a title view or, when the title is not visible, a fallback text, followed
 * by an end view pinned to the bottom edge. onMeasure reserves the end view's width plus padding
 * and shrinks the title's text when it is too wide for the rest. onLayout mirrors the order for
 * right-to-left layouts. The three child lookups in onFinishInflate must have run before any
 * measure or layout.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.AndroidUtil;

public class SectionTitleView extends ViewGroup {
    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View titleView;
    private View fallbackView;
    private View end;
    /**
     * Read once at construction; it is the smallest text size the title may shrink to.
     */
    private final int minTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_normal_small);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.section_title);
        fallbackView = findViewById(R.id.section_title_fallback_text);
        end = findViewById(R.id.section_title_bottom_divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The end view is measured with the parent's specs unchanged, and its width plus both
        // paddings is reserved before the title is sized.
        end.measure(widthMeasureSpec, heightMeasureSpec);
        int endWidth = end.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int chosenHeight = end.getMeasuredHeight();

        int availableSpace = width - endWidth;
        int chosenWidth;
        if (titleView.getVisibility() == VISIBLE) {
            // An unspecified width spec gives the title's natural single-pass width, which is then
            // compared with the space left.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            final int measuredWidth = titleView.getMeasuredWidth();
            if (measuredWidth > availableSpace) {
                // shrink text size down to a minimum, and try again
                ResizableTextView textView = (ResizableTextView) titleView;
                // The size scales by the ratio of available to natural width, computed in double
                // before truncation. Example: a 40px size at natural width 600 with 450 available
                // gives 40 * 450 / 600 = 30, raised to minTextSize if below it. The cast requires
                // the title to be a ResizableTextView whenever it overflows.
                int textSize = (int) ((double) textView.getTextSize() * availableSpace / titleView.getMeasuredWidth());
                textSize = Math.max(textSize, minTextSize);
                textView.adjustTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // consume all the space we have trying to fit this
                titleView.measure(MeasureSpec.makeMeasureSpec(availableSpace, MeasureSpec.AT_MOST), heightMeasureSpec);
            }
            chosenWidth = endWidth + titleView.getMeasuredWidth();
        } else {
            // The fallback is measured only when the title is not visible, capped at the same
            // available width.
            fallbackView.measure(MeasureSpec.makeMeasureSpec(availableSpace, MeasureSpec.AT_MOST), heightMeasureSpec);
            chosenWidth = endWidth + fallbackView.getMeasuredWidth();
        }

        // An exact spec keeps its size; otherwise the width is the end view plus padding plus the
        // shown text, and the height is the end view's height alone.
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : chosenWidth,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : chosenHeight
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Converts the bounds to local coordinates inside padding. For l 100, r 500 and
        // paddingRight 10, r becomes 390 and l becomes paddingLeft.
        r -= l + getPaddingRight();
        l = getPaddingLeft();
        if (titleView.getVisibility() == VISIBLE) {
            // Whichever text view is shown is centered vertically, and then l or r advances past
            // it so the end view follows it.
            final int top = (b - t - titleView.getMeasuredHeight())/ 2;
            if (AndroidUtil.isRtl()) {
                titleView.layout(r - titleView.getMeasuredWidth(), top, r, top + titleView.getMeasuredHeight());
                r -= titleView.getMeasuredWidth();
            } else {
                titleView.layout(l, top, l + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
                l += titleView.getMeasuredWidth();
            }
        } else {
            final int top = (b - t - fallbackView.getMeasuredHeight())/ 2;
            if (AndroidUtil.isRtl()) {
                fallbackView.layout(r - fallbackView.getMeasuredWidth(), top, r, top + fallbackView.getMeasuredHeight());
                r -= fallbackView.getMeasuredWidth();
            } else {
                fallbackView.layout(l, top, l +  fallbackView.getMeasuredWidth(), top + fallbackView.getMeasuredHeight());
                l += fallbackView.getMeasuredWidth();
            }
        }
        // The end view sits right after the text (to its left in right-to-left) with its bottom on
        // the view's bottom edge.
        if (AndroidUtil.isRtl()) {
            end.layout(r - end.getMeasuredWidth(), (b - t) - end.getMeasuredHeight(), r, b - t);
        } else {
            end.layout(l, (b - t) - end.getMeasuredHeight(), l + end.getMeasuredWidth(), b - t);
        }
    }
}
