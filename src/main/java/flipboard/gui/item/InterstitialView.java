/*
 * Shows one image-led page for a section: it picks the best-scoring item among the section's first
 * 20 items and fills an image, title, author list, description and attribution from it. Binding
 * runs through bindSectionItems, which is called from prepare, from attaching to a window once a
 * section is set, and, via a main-thread post, from the section's END_UPDATE event. Measuring
 * stacks source, author and title from the top and attribution, description, icon and divider from
 * the bottom, then sizes the image to fill what the current ImageLayout leaves. Layout places the
 * children the same way. setSection must be called before the view is attached, or no observer is
 * registered.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.ItemFormatter;
import flipboard.gui.section.AttributionSimple;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.BuildState;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;
import flipboard.util.Observer;

import java.util.List;

/**
 * Registers as an Observer of its section while attached, so section build events can trigger a
 * rebind.
 */
public class InterstitialView extends ViewGroup implements FeedItemHolder, Observer {
    private Section2 section;
    private FeedItem feedItem;

    private ItemFormatter formatter;

    /**
     * Starts as FULL_BLEED; together with layoutApplied it decides the image offset in onMeasure
     * and onLayout and the result of isFullBleed.
     */
    private ImageLayout imageLayout = ImageLayout.FULL_BLEED;
    private boolean layoutApplied = false;

    /**
     * Caps the image area used in scoreItem, so every image larger than the screen scores the
     * same.
     */
    private int screenArea;

    // UI components.
    private FLImageView imageView;
    private ImageView logoView;
    private FLTextView titleView;
    private FLTextView sourceView;
    private FLTextView authorView;
    private AttributionSimple attributionView;
    private FLTextView descriptionView;
    private View dividerView;
    private ImageView iconView;

    private int fullBleedTextColor;
    private int imageBottomBackground;
    private int lightTextColor;
    private int darkTextColor;
    /**
     * The two divider colours; dividerColorB is read from the same resource as lightTextColor.
     */
    private int dividerColorA;
    private int dividerColorB;

    public InterstitialView(Context context) {
        super(context);
        this.formatter = new ItemFormatter(context);
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.formatter = new ItemFormatter(context);
    }

    public InterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.formatter = new ItemFormatter(context);
    }

    @Override
    protected void onFinishInflate() {
        imageView = (FLImageView) findViewById(R.id.interstitial_image);
        logoView = (ImageView) findViewById(R.id.interstitial_logo);
        titleView = (FLTextView) findViewById(R.id.interstitial_title);
        sourceView = (FLTextView) findViewById(R.id.interstitial_source);
        authorView = (FLTextView) findViewById(R.id.interstitial_author);
        descriptionView = (FLTextView) findViewById(R.id.interstitial_description);
        dividerView = findViewById(R.id.interstitial_divider);
        attributionView = (AttributionSimple) findViewById(R.id.interstitial_attribution);
        iconView = (ImageView) findViewById(R.id.interstitial_icon);

        Resources r = getResources();
        fullBleedTextColor = r.getColor(R.color.interstitial_full_bleed_text);
        imageBottomBackground = r.getColor(R.color.interstitial_background);
        lightTextColor = r.getColor(R.color.interstitial_light_text);
        darkTextColor = r.getColor(R.color.interstitial_dark_text);
        dividerColorA = r.getColor(R.color.interstitial_divider);
        dividerColorB = r.getColor(R.color.interstitial_light_text);

        // Computed once at inflate time and not updated if the screen size later changes.
        screenArea = AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight();
    }

    public final void setSection(Section2 section) {
        this.section = section;
    }

    /**
     * Does nothing if the bottom layout is already applied. Otherwise, because imageLayout was
     * just set to IMAGE_BOTTOM, drawing is enabled, the title gets lightTextColor, the description
     * gets darkTextColor, the divider gets dividerColorA, and the attribution is not highlighted.
     */
    public final void setImageBottomLayout() {
        if (imageLayout == ImageLayout.IMAGE_BOTTOM && layoutApplied) {
            return;
        }
        imageLayout = ImageLayout.IMAGE_BOTTOM;
        this.setWillNotDraw(imageLayout == ImageLayout.FULL_BLEED);
        setBackgroundColor(imageBottomBackground);

        layoutApplied = true;

        boolean isFullBleed = (imageLayout == ImageLayout.FULL_BLEED);
        int mainTextColor = isFullBleed ? darkTextColor : lightTextColor;
        titleView.setTextColor(mainTextColor);

        boolean isDarkText = (imageLayout != ImageLayout.IMAGE_MIDDLE);
        descriptionView.setTextColor(isDarkText ? darkTextColor : lightTextColor);
        dividerView.setBackgroundColor(isDarkText ? dividerColorA : dividerColorB);

        attributionView.setHighlighted(!isDarkText);
    }

    /**
     * Reports full bleed until some layout has been applied, whatever imageLayout holds.
     */
    public final boolean isFullBleed() {
        return imageLayout == ImageLayout.FULL_BLEED || !layoutApplied;
    }

    @Override
    public final void bind(final Section2 usingSection, final FeedItem usingFeedItem) {
    }

    @Override
    public final FeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * Every child must carry MarginLayoutParams, because measureChild and both layout helpers cast
     * to it.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Our size and measure spec defaults.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

        // The logo is measured, but its height is not counted in the offsets.
        measureChild(logoView, widthMeasureSpec, heightMeasureSpec, 0, false);

        // First the text at the top, then the text at the bottom.
        int topHeight = 0;
        // Each call returns the child's height plus its vertical margins and is passed the running
        // total as an offset, so later children get less height. For example, a 40-pixel source
        // with 5-pixel margins leaves topHeight at 50 before the author is measured.
        topHeight += measureChild(sourceView, widthMeasureSpec, heightMeasureSpec, topHeight, false);
        topHeight += measureChild(authorView, widthMeasureSpec, heightMeasureSpec, topHeight, false);
        topHeight += measureChild(titleView, widthMeasureSpec, heightMeasureSpec, topHeight, false);

        int bottomHeight = 0;
        // Bottom children are measured against the top height plus the bottom height so far, so
        // they share whatever the top text left.
        bottomHeight += measureChild(attributionView, widthMeasureSpec, heightMeasureSpec, topHeight + bottomHeight, false);
        bottomHeight += measureChild(descriptionView, widthMeasureSpec, heightMeasureSpec, topHeight + bottomHeight, false);
        bottomHeight += measureChild(iconView, widthMeasureSpec, heightMeasureSpec, topHeight + bottomHeight, false);
        bottomHeight += measureChild(dividerView, widthMeasureSpec, heightMeasureSpec, topHeight + bottomHeight, false);

        int offset = 0;
        // FULL_BLEED keeps offset 0, so the image is offered the whole height and the text
        // overlaps it. IMAGE_MIDDLE removes both text blocks, and IMAGE_BOTTOM removes only the
        // top block.
        switch (imageLayout) {
            case IMAGE_MIDDLE:
                offset = topHeight + bottomHeight;
                break;

            case IMAGE_BOTTOM:
                offset = topHeight;
                break;

            default:
                break;
        }

        // How big does the image have to be in order to fill the rest of the
        // ViewGroup?
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec, offset, true);
    }

    /**
     * Returns the vertical space a child takes, or 0 for a GONE child. With fillSpace set, padding
     * and margins are not subtracted, so the image is measured against the full width and the full
     * height minus heightOffset.
     */
    private int measureChild(View child, int widthMeasureSpec, int heightMeasureSpec, int heightOffset, boolean fillSpace) {
        if (child.getVisibility() == View.GONE) {
            return 0;
        }

        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        int horizontalMargin = 0;
        int verticalMargin = 0;
        if (!fillSpace) {
            horizontalMargin = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
            verticalMargin = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
        }

        final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, horizontalMargin + 0, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, verticalMargin + heightOffset, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // The margins are counted here even when fillSpace left them out of the spec.
        return lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop;
        int childLeft = getPaddingLeft();
        // The content width between the left and right padding; the layout helpers align children
        // within it.
        int width = right - left - childLeft - getPaddingRight();

        childTop = getPaddingTop();
        // The logo does not push the text below it down.
        layoutChildTop(logoView, width, childLeft, childTop, Gravity.LEFT);
        // Each top child starts below the previous child's bottom margin. The source and author
        // are right-aligned and the title is left-aligned.
        childTop = layoutChildTop(sourceView, width, childLeft, childTop, Gravity.RIGHT);
        childTop = layoutChildTop(authorView, width, childLeft, childTop, Gravity.RIGHT);
        childTop = layoutChildTop(titleView, width, childLeft, childTop, Gravity.LEFT);

        // Bottom children stack upward from the bottom padding: the icon is lowest, then the
        // divider, the attribution and the description. This is a different order from the one
        // used when measuring, but the summed height is the same.
        int bottommost = (bottom - top) - getPaddingBottom();
        bottommost = layoutChildBottom(iconView, width, childLeft, bottommost, true);
        bottommost = layoutChildBottom(dividerView, width, childLeft, bottommost, true);
        bottommost = layoutChildBottom(attributionView, width, childLeft, bottommost, false);
        bottommost = layoutChildBottom(descriptionView, width, childLeft, bottommost, false);

        // In FULL_BLEED the image starts at the very top, under the text. The other two layouts
        // start it at the bottom of the top text.
        int imageTop = 0;
        switch (imageLayout) {
            case FULL_BLEED:
                // Layout image so that it fills the rest of the space.
                imageTop = 0;
                break;

            case IMAGE_MIDDLE:
                // Layout image below top text.
                imageTop = childTop;
                break;

            case IMAGE_BOTTOM:
                // Layout image below top text.
                imageTop = childTop;
                break;
        }

        // This is the image's bottom edge. The image spans the whole width, ignoring padding, and
        // its measured height sets how far down it reaches.
        int imageHeight = imageTop + imageView.getMeasuredHeight();
        imageView.layout(0, imageTop, right - left, imageHeight);
    }

    /**
     * Places a child just below offsetVertically and returns its bottom plus bottom margin; a GONE
     * child leaves the offset unchanged. For RIGHT gravity with offset 10, width 300, a 100-pixel
     * child and a right margin of 5, the left edge is 10 + 200 − 5 = 205.
     */
    private static int layoutChildTop(View child, int width, int offsetHorizontally, int offsetVertically, int
            gravity) {
        if (child.getVisibility() == View.GONE) {
            return offsetVertically;
        }
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidth = child.getMeasuredWidth();

        int childLeft = 0;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                childLeft = offsetHorizontally + (width - childWidth) / 2;
                break;

            case Gravity.RIGHT:
                childLeft = offsetHorizontally + (width - childWidth) - lp.rightMargin;
                break;

            case Gravity.LEFT:
            default:
                childLeft = offsetHorizontally + lp.leftMargin;
                break;
        }

        int childTop = offsetVertically + lp.topMargin;
        int childBottom = childTop + child.getMeasuredHeight();
        child.layout(childLeft, childTop, childLeft + childWidth, childBottom);
        return childBottom + lp.bottomMargin;
    }

    /**
     * The mirror of layoutChildTop: it ends the child above offsetVertically and returns its top
     * minus the top margin. Centred children ignore horizontal margins.
     */
    private static int layoutChildBottom(View child, int width, int offsetHorizontally, int offsetVertically, boolean center) {
        if (child.getVisibility() == View.GONE) {
            return offsetVertically;
        }
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidth = child.getMeasuredWidth();

        int childLeft;
        if (center) {
            childLeft = offsetHorizontally + (width - childWidth) / 2;
        } else {
            childLeft = offsetHorizontally + lp.leftMargin;
        }

        int childBottom = offsetVertically - lp.bottomMargin;
        int childTop = childBottom - child.getMeasuredHeight();
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childBottom);
        return childTop - lp.topMargin;
    }

    /**
     * Observing starts only if setSection ran first, and the view binds straight away instead of
     * waiting for the next update.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (section != null) {
            section.addObserver(this);
            this.bindSectionItems(section);
        }
    }

    /**
     * Removes the observer added on attach, so a detached view stops rebinding.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (section != null) {
            section.removeObserver(this);
        }
    }

    /**
     * A null section does nothing. A null item list reposts this method to the main thread, and
     * keeps doing so until getItems returns a list. An empty list leaves the current binding in
     * place.
     */
    final void bindSectionItems(final Section2 usingSection) {
        if (usingSection == null) {
            return;
        }

        List<FeedItem> sectionItems = usingSection.getItems();
        if (sectionItems == null) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    bindSectionItems(usingSection);
                }
            });
            return;
        }

        if (sectionItems.isEmpty()) {
            return;
        }

        // Examine only the first 20 items in the section.
        final int maxItemsExamined = 20;

        // index counts items after group members are flattened, so a group of five uses five of
        // the 20 slots.
        int index = 0;
        FeedItem best = null;
        int biggestScore = -1;
        for (FeedItem fi : sectionItems) {
            if (index >= maxItemsExamined) {
                break;
            }

            if (fi.isGroup()) {
                for (FeedItem innerItem : fi.items) {
                    if (index >= maxItemsExamined) {
                        break;
                    }

                    int score = this.scoreItem(innerItem, index);
                    // The strict comparison keeps the earliest item when scores tie.
                    if (score > biggestScore) {
                        best = innerItem;
                        biggestScore = score;
                    }
                    index++;
                }
            } else {
                int score = this.scoreItem(fi, index);
                if (score > biggestScore) {
                    best = fi;
                    biggestScore = score;
                }
                index++;
            }
        }

        // If no item scored, the first section item is used even if it is a group or has no image;
        // the image is then hidden when hasImage is false.
        if (best == null) {
            best = sectionItems.get(0);
        }

        setTag(best);

        feedItem = best;
        if (feedItem != null && feedItem.hasImage()) {
            ImageInfo imageInfo = feedItem.getImage();
            if (imageInfo != null) {
                // The nocrop hint switches to FIT_CENTER; otherwise the scale type stays as it was
                // set before.
                if (imageInfo.hints != null && imageInfo.hints.contains("nocrop")) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                imageView.setImageSize(imageInfo.width, imageInfo.height);
                imageView.setImageFromItem(feedItem);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        // The author line is formatted from every section item, and the title comes from the
        // section, not from the chosen item.
        authorView.setText(formatter.formatAuthors(sectionItems));
        titleView.setText(usingSection.getTitle(getContext()));

        // The description and divider are shown or hidden together, depending on whether the
        // chosen item has non-empty plain text.
        String desc = feedItem != null ? feedItem.getPlainText() : null;
        if (desc != null && desc.length() > 0) {
            descriptionView.setText(desc);
            descriptionView.setVisibility(VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
            dividerView.setVisibility(View.GONE);
        }

        attributionView.bindSection(usingSection, feedItem);
    }

    /**
     * Returns −1 for an item that is excluded, hidden, not displayable, without an image, or with
     * a too-small image. The first slot scores 0, so any later eligible image with a positive area
     * beats it. The score is otherwise the image area capped at screenArea and halved for low
     * quality. With a screen area of 1,000,000 and a 2,000,000-pixel image at index 3, the factor
     * is 1 − 3/20 = 1 − 0 under integer division, giving 1,000,000, or 500,000 if low quality.
     */
    private int scoreItem(FeedItem fi, int index) {
        boolean candidate = true;
        if (!fi.excluded && fi.hiddenCount <= 0 && fi.isDisplayable() && fi.hasImage()) {
            ImageInfo imageInfo = fi.getImage();
            if (imageInfo.isTooSmall()) {
                candidate = false;
            }
        } else {
            candidate = false;
        }

        if (!candidate) {
            return -1;
        }

        if (index == 0) {
            return 0;
        }

        ImageInfo imageInfo = fi.getImage();
        int score = Math.min(screenArea, imageInfo.getArea()) * (1 - (index / 20));
        if (imageInfo.isLowQuality()) {
            score /= 2;
        }

        return score;
    }

    /**
     * Only END_UPDATE rebinds; other build states are ignored and data is not read. The observable
     * is cast to Section2 and the type to BuildState.
     */
    @Override
    public final void onEvent(Object observable, Object observableType, final Object data) {
        final Section2 updatingSection = (Section2) observable;
        BuildState buildState = (BuildState) observableType;
        if (buildState == BuildState.END_UPDATE) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The update's data is the section's reply ({"refresh"}): the section that
                    // sent it is bound again.
                    bindSectionItems(updatingSection);
                }
            });
        }
    }

    /**
     * Picks and shows the item before the page is first laid out; bindSectionItems retries on
     * the main thread while the section's items are not loaded.
     */
    public final void prepare() {
        bindSectionItems(section);
    }
}
