/*
 * Shows a status post: an icon with the status text beside it and an attribution below, with the
 * whole block centered vertically. bind accepts only items of type status, shows the original
 * item's text or its first image URL, and hands the item to the attribution. onMeasure picks one
 * of three text sizes by comparing the space left above the attribution with an estimate of the
 * area the bound item's text would cover. It reads feedItem without a null check, so bind must run
 * before the first measure.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.Attribution;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

public class StatusItem extends ViewGroup implements FeedItemHolder {
    /**
     * Gap between the text and icon row and the attribution, read once in the constructor.
     */
    private final int spacing;
    private View iconView;
    FLStaticTextView textView;
    private Attribution attribution;
    FeedItem feedItem;

    public StatusItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.status_spacing);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        this.iconView = findViewById(R.id.status_icon);
        this.textView = (FLStaticTextView) findViewById(R.id.status_text_view);
        this.attribution = (Attribution) findViewById(R.id.attribution_object);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mediumTextArea = 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int availableWidth = (width - getPaddingLeft()) - getPaddingRight();
        int availableHeight = (height - getPaddingTop()) - getPaddingBottom();
        this.iconView.measure(MeasureSpec.makeMeasureSpec(availableWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(availableHeight, Integer.MIN_VALUE));
        this.attribution.measure(MeasureSpec.makeMeasureSpec(availableWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(availableHeight, Integer.MIN_VALUE));
        // Height left for the text once the attribution and spacing are taken out, never below 0.
        int max = Math.max(availableHeight - this.attribution.getMeasuredHeight() - this.spacing, 0);
        float m = getResources().getDisplayMetrics().density;
        float widthDp = availableWidth / m;
        // The available area is in square dp, so the comparisons below do not depend on screen
        // density.
        float availableArea = widthDp * (max / m);
        // estimate the area the text needs at the large and medium sizes and pick the largest size that fits
        String text = this.feedItem.text;
        int largeTextArea;
        if (text != null) {
            int largeTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_large) / m);
            int mediumTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_medium) / m);
            // Characters per line are estimated as the width in dp divided by the text size in dp,
            // then truncated, and lines = ceil(length / that); e.g. 320 dp wide at size 20 gives
            // 16 per line, so 50 characters take 4 lines.
            int lines = (int) Math.ceil((float) text.length() / (int) (widthDp / largeTextSize));
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Multiplying by scaledDensity / density brings in the user's font scale, and that
            // factor is 1 at the default scale; e.g. 20 x 4 x 320 = 25600.
            largeTextArea = (int) (largeTextSize * (lines * widthDp) * metrics.scaledDensity / m);
            mediumTextArea = (int) ((int) Math.ceil((float) text.length() / (int) (widthDp / mediumTextSize)) * widthDp * mediumTextSize * metrics.scaledDensity
                    / m);
        } else {
            // With no text both estimates are 0, so the choice rests only on the 160000 threshold:
            // large above it, medium otherwise.
            largeTextArea = 0;
        }
        // Large text needs both room for the estimate and more than 160000 square dp (e.g. 400 x
        // 400 dp); a 320 x 300 dp area of 96000 gets medium at most, and small only when even the
        // medium estimate does not fit.
        if (availableArea >= largeTextArea && availableArea > 160000.0f) {
            applyTextSize(getResources().getDimensionPixelSize(R.dimen.status_text_size_large));
        } else if (availableArea >= mediumTextArea) {
            applyTextSize(getResources().getDimensionPixelSize(R.dimen.status_text_size_medium));
        } else {
            applyTextSize(getResources().getDimensionPixelSize(R.dimen.status_text_size_small));
        }
        // The text gets the width left of the icon and the height left above the attribution.
        this.textView.measure(MeasureSpec.makeMeasureSpec(availableWidth - this.iconView.getMeasuredWidth(), Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(max, Integer.MIN_VALUE));
    }

    private void applyTextSize(int textSize) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the sizes taken from getDimensionPixelSize are
        // applied as raw pixels.
        this.textView.setTextSize(0, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // top centers the row plus spacing plus attribution within the full height, ignoring top
        // padding; e.g. height 400, attribution 40, spacing 10 and a 150 px row give 100.
        int top = ((b - t) - (this.attribution.getMeasuredHeight() + this.spacing + Math.max(this.textView.getMeasuredHeight(), this.iconView.getMeasuredHeight()))) / 2;
        int paddingLeft = getPaddingLeft();
        this.iconView.layout(paddingLeft, top, this.iconView.getMeasuredWidth() + paddingLeft, this.iconView.getMeasuredHeight() + top);
        int textLeft = this.iconView.getMeasuredWidth() + paddingLeft;
        this.textView.layout(textLeft, top, this.textView.getMeasuredWidth() + textLeft, this.textView.getMeasuredHeight() + top);
        // The attribution starts one spacing below the taller of the text and the icon.
        int attributionTop = top + (Math.max(this.textView.getMeasuredHeight(), this.iconView.getMeasuredHeight()) + this.spacing);
        this.attribution.layout(paddingLeft, attributionTop, this.attribution.getMeasuredWidth() + paddingLeft, this.attribution.getMeasuredHeight() + attributionTop);
    }

    @Override
    public final void bind(Section2 section, FeedItem item) {
        this.feedItem = item;
        // A non-status item is only logged, but it stays in feedItem, and onMeasure still reads
        // it.
        if (item.type.equals("status")) {
            setTag(item);
            FeedItem itemToShow = item.originalItem != null ? item.originalItem : item;
            String text = itemToShow.text;
            // Empty text falls back to the first image URL. With no images either, the text view
            // is emptied.
            if (text == null || text.length() <= 0) {
                if (itemToShow.imageUrls != null && !itemToShow.imageUrls.isEmpty()) {
                    text = AndroidUtil.formatText(itemToShow.imageUrls.get(0));
                }
                this.textView.setText(text);
            } else {
                this.textView.setText(text);
            }
            // The attribution gets the item that was passed in, not itemToShow.
            this.attribution.bindSection(section, item);
            return;
        }
        Log.main.error("StatusItemView got a FeedItem that is not a status: %s", item);
    }

    @Override
    public final FeedItem getFeedItem() {
        return this.feedItem;
    }
}
