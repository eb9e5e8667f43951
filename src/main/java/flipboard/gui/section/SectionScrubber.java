/*
 * A bar of page controls: two labels around a seek bar, centred between a header at the left edge
 * and the loading and compose controls at the right. The seek bar runs from 0 to 10000 and maps
 * linearly onto page indexes 0 to numberOfPages - 1. setPosition moves it from code, while a
 * user's drag is turned back into a page and passed to the PageCallback, which is told to refresh
 * when the drag ends. Child views are looked up in onFinishInflate, so the other methods need the
 * inflated layout. drawForPage paints the bar for any page into another canvas.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioPlayer;
import flipboard.util.AndroidUtil;

public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {
    private FLLabelTextView leftLabel;
    /**
     * The page count, used both to cap the seek bar's width and to map progress to pages; it
     * defaults to 5.
     */
    int numberOfPages = 5;
    Paint paint = new Paint();

    private FLLabelTextView rightLabel;
    private SeekBar seekBar;
    private FLBusyView loadingView;
    private View composeView;
    private View headerView;

    /**
     * The tallest child height from the last measure, returned by getMaxChildHeight.
     */
    private int maxChildHeight;
    /**
     * The page last shown, either set from code or picked by a drag.
     */
    private int currentPosition;
    private PageCallback scrubListener;
    
    public SectionScrubber(Context context) {
        super(context);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_label_left);
        rightLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_label_right);
        seekBar = (SeekBar) findViewById(R.id.section_scrubber_progress);
        seekBar.setOnSeekBarChangeListener(this);
        // onProgressChanged divides by this same 10000 as a literal, so the two values must change
        // together.
        seekBar.setMax(10000);

        loadingView = (FLBusyView) findViewById(R.id.section_scrubber_loading);
        composeView = findViewById(R.id.section_scrubber_compose);
        headerView = findViewById(R.id.section_scrubber_header);
    }

    public final void hideLabels() {
        // Only the left label is checked, so the two labels are expected to share one visibility.
        if (leftLabel.getVisibility() != GONE) {
            leftLabel.setVisibility(GONE);
            rightLabel.setVisibility(GONE);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        maxChildHeight = 0;

        int wrapSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (leftLabel.getVisibility() != GONE) {
            leftLabel.measure(wrapSpec, heightSpec);
            rightLabel.measure(wrapSpec, heightSpec);
        }

        if (composeView.getVisibility() != GONE) composeView.measure(wrapSpec, heightSpec);
        // The loading view is measured as a square as tall as the compose view; if the compose
        // view is GONE and has never been measured, that height is 0.
        int loadingSpec = MeasureSpec.makeMeasureSpec(composeView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        loadingView.measure(loadingSpec, loadingSpec);

        // The width of the right-hand controls; it is reserved on both sides so that the centre
        // group stays symmetric.
        int rightMin = composeView.getMeasuredWidth() + loadingView.getMeasuredWidth();
        headerView.measure(wrapSpec, heightSpec);

        maxChildHeight = Math.max(maxChildHeight, loadingView.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, composeView.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, headerView.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, rightLabel.getMeasuredHeight());

        int sideMargin = 2 * getResources().getDimensionPixelSize(R.dimen.scrubberPadding);
        // Example: width 1000, labels 40 each, rightMin 100, scrubberPadding 8 (sideMargin 16) and
        // scrubberLeftControlPaddingRight 10 give 1000 - 80 - 232 - 10 = 678 pixels available.
        int potentialSeekBarWidth = width - leftLabel.getMeasuredWidth()
                - rightLabel.getMeasuredWidth() - 2 * (rightMin + sideMargin)
                - getResources().getDimensionPixelSize(R.dimen.scrubberLeftControlPaddingRight);

        int seekBarHeight = seekBar.getLayoutParams().height;
        maxChildHeight = Math.max(maxChildHeight, seekBarHeight);
        // The seek bar never grows beyond the progress background's minimum width times the page
        // count: a 30-pixel drawable and 5 pages cap it at 150, so with 678 pixels available the
        // bar gets 150.
        final int maxSeekBarWidth = getResources().getDrawable(R.drawable.seek_progress_bg).getMinimumWidth() *
                numberOfPages;
        
        seekBar.measure(MeasureSpec.makeMeasureSpec(Math.min(maxSeekBarWidth, potentialSeekBarWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(seekBarHeight, MeasureSpec.EXACTLY));

        // The height is taken from the parent's spec as it is, not from the children.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int maxChildHeight = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            maxChildHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxChildHeight);
        }

        int sideWidth = composeView.getMeasuredWidth() + loadingView.getMeasuredWidth();

        int[] bounds = layoutVertically(headerView, maxChildHeight, height);
        headerView.layout(l, bounds[0], l + headerView.getMeasuredWidth(), bounds[1]);

        // The space between the two side blocks; sideWidth is reserved at the left too, to match
        // the right-hand controls.
        int remainingScrubberSpace = width - 2 * sideWidth;
        int labelSpacing = getResources().getDimensionPixelSize(R.dimen.scrubberPadding);
        
        int centredWidth = leftLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + rightLabel.getMeasuredWidth()
                + 2 * labelSpacing;
        // center the labels and the seek bar in the space between the side controls
        int paddingBefore = (remainingScrubberSpace - centredWidth) / 2;
        // Continuing the example with sideWidth 100: the space is 800 and the centre group is 40 +
        // 150 + 40 + 16 = 246, so paddingBefore is 277 and the left label starts 377 pixels from
        // l.
        int x = sideWidth + l + paddingBefore;
        if (leftLabel.getVisibility() != GONE) {
            bounds = layoutVertically(leftLabel, maxChildHeight, height);
            leftLabel.layout(x, bounds[0], x + leftLabel.getMeasuredWidth(), bounds[1]);
        }
        // The cursor moves past the left label even when it is GONE, by whatever width it was last
        // measured with.
        x += leftLabel.getMeasuredWidth() + labelSpacing;

        bounds = layoutVertically(seekBar, maxChildHeight, height);
        seekBar.layout(x, bounds[0], x + seekBar.getMeasuredWidth(), bounds[1]);
        x += seekBar.getMeasuredWidth() + labelSpacing;

        if (rightLabel.getVisibility() != GONE) {
            bounds = layoutVertically(rightLabel, maxChildHeight, height);
            rightLabel.layout(x, bounds[0], x + rightLabel.getMeasuredWidth(), bounds[1]);
        }
        
        // The loading view follows the right label after the left-control padding, while the
        // compose view is pinned to the right edge r.
        x += rightLabel.getMeasuredWidth() + 
                getResources().getDimensionPixelSize(R.dimen.scrubberLeftControlPaddingRight);

        bounds = layoutVertically(loadingView, maxChildHeight, height);
        loadingView.layout(x, bounds[0], x + loadingView.getMeasuredWidth(), bounds[1]);

        if (composeView.getVisibility() != GONE) {
            bounds = layoutVertically(composeView, maxChildHeight, height);
            composeView.layout(r - composeView.getMeasuredWidth(), bounds[0], r, bounds[1]);
        }
    }

    /**
     * Centres the view vertically in a band of maxChildHeight at the bottom of the given height
     * and returns its top and bottom. Example: height 60, band 40 and view 20 give paddingTop 10
     * and bounds 30 to 50, the middle of the band from 20 to 60.
     */
    private static int[] layoutVertically(View view, int maxChildHeight, int height) {
        int paddingTop = (maxChildHeight - view.getMeasuredHeight()) / 2;
        int y = height - paddingTop;
        return new int[] {y - view.getMeasuredHeight(), y};
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    public final void setNumberOfPages(int numberOfPages) {
        FlipboardManager.instance.checkMainThread("SectionScrubber:setNumberOfPages");
        if (numberOfPages != this.numberOfPages) {
            this.numberOfPages = numberOfPages;
            // The seek bar's width cap depends on the page count, so it must be measured again,
            // and the same position now maps to a new progress.
            seekBar.requestLayout();
            setPosition(currentPosition);
        }
    }

    public final void setPosition(int position) {
        FlipboardManager.instance.checkMainThread("SectionScrubber:setPosition");
        // Example: with 5 pages, position 2 gives scale 0.5 and progress 5000, and position 4
        // reaches 10000.
        float scale = 1f * (position) / (numberOfPages - 1);
        float progress = scale * (seekBar.getMax());
        seekBar.setProgress(Math.round(progress));
        currentPosition = position;
    }

    public final void setLoading(boolean loading) {
        FlipboardManager.instance.checkMainThread("SectionScrubber:setLoading");
        if (loading) {
            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public final void showCompose(boolean showCompose) {
        FlipboardManager.instance.checkMainThread("SectionScrubber:showCompose");
        if (showCompose) {
            composeView.setVisibility(VISIBLE);
        } else {
            composeView.setVisibility(INVISIBLE);
        }
    }

    public final void drawForPage(Canvas canvas, int position) {
        FlipboardManager.instance.checkMainThread("SectionScrubber:drawForPage");
        // The header is drawn only when VISIBLE, and the labels and compose view whenever they are
        // not GONE. Each is translated to its laid-out position so the canvas uses this view's
        // coordinates. The loading view is not drawn.
        if (headerView.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(headerView.getLeft(), headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }

        if (leftLabel.getVisibility() != GONE) {
            canvas.save();
            canvas.translate(leftLabel.getLeft(), leftLabel.getTop());
            leftLabel.draw(canvas);
            canvas.restore();
        }

        if (rightLabel.getVisibility() != GONE) {
            canvas.save();
            canvas.translate(rightLabel.getLeft(), rightLabel.getTop());
            rightLabel.draw(canvas);
            canvas.restore();
        }

        if (composeView.getVisibility() != GONE) {
            canvas.save();
            canvas.translate(composeView.getLeft(), composeView.getTop());
            composeView.draw(canvas);
            canvas.restore();
        }

        // draw the seek bar at the requested page, then restore the current position
        int pos = currentPosition;
        setPosition(position);
        
        canvas.save();
        canvas.translate(seekBar.getLeft(), seekBar.getTop());
        seekBar.draw(canvas);
        setPosition(pos);
        canvas.restore();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The inverse of setPosition: with 5 pages, progress 6300 gives 4 / 10000 * 6300 =
            // 2.52, rounded to page 3.
            int page = (int) Math.round(1.0 * (numberOfPages - 1) / 10000.0 * progress);
            // Only a change of page is reported, so a drag that stays within one page's range
            // makes no callback; setProgress calls from code arrive with fromUser false and are
            // ignored.
            if (scrubListener != null && (page != currentPosition)) {
                currentPosition = page;
                scrubListener.setPage(currentPosition);
            }
        }
    }

    public final int getMaxChildHeight() {
        return maxChildHeight;
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (scrubListener != null) {
            // Ending a drag asks the listener to refresh once, after any setPage calls made during
            // the drag.
            scrubListener.refresh();
        }
    }

    public final void setScrubListener(PageCallback scrubListener) {
        this.scrubListener = scrubListener;
    }

    public final void updateHeaderVisibility() {
        // The header shows only while the shared AudioPlayer exists and is playing; INVISIBLE
        // keeps its space in the layout.
        if (AudioPlayer.instance != null && AudioPlayer.instance.isPlaying()) {
            AndroidUtil.setVisibility(headerView, VISIBLE);
        } else {
            AndroidUtil.setVisibility(headerView, INVISIBLE);
        }
    }

    /**
     * The bar of a partner's section, in its dark style.
     */
    public final void setAlternateStyle() {
        setBackgroundResource(R.color.dark_background);
    }

    /**
     * The bar's colours: a colour resource for its background (see User.getScrubberTheme).
     */
    public final void setTheme(int background) {
        setBackgroundResource(background);
    }
}
