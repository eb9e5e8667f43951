/*
 * Lays out one post's title, excerpt, image and attribution inside its area. bind fills the text
 * views and attribution and defers the image until the view is attached or prepare is called. Each
 * onMeasure picks a LayoutType from the padded area, sets colours and visibility for it and
 * measures the children to fit. It also records preferredHeight, the height the content would want
 * with unlimited space. onLayout then places the children by the layoutType that onMeasure stored,
 * while forcedHeight, set by the page, shortens the image-right layouts so neighbouring posts end
 * at the same line.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.Attribution;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

/**
 * A post's content: title, excerpt, image and attribution row, placed by its layout type. The type
 * is picked from the item and the area (see chooseLayoutType) unless one was set.
 */
public class PostItemView extends ViewGroup implements FeedItemView {
    /**
     * What getItemType returns: the kind of item view, for reusing views of one kind.
     */
    public static final int ITEM_TYPE_POST = 0;

    /**
     * Gap between stacked pieces and between text and image; half of it is also the title's shadow
     * radius on full bleed.
     */
    private final int spacing;
    private final int titleColor;
    private final int excerptColor;
    private final int fullBleedTextColor;
    private final int shadowColor;
    private FLImageView imageView;
    private FLTextView titleView;
    private FLTextView excerptView;
    private Attribution attribution;

    private Section2 section;
    private FeedItem feedItem;
    /**
     * The type picked by the last measure; onLayout relies on it, so it only has meaning after
     * measuring.
     */
    private LayoutType layoutType = LayoutType.NO_IMAGE;
    /**
     * The type set with setLayoutType, or null to pick one.
     */
    private LayoutType forcedLayoutType;
    /**
     * Set by showFullImage: an item with an image shows it full bleed.
     */
    private boolean fullImage;
    /**
     * Height the image-right layouts fit their content in, so that posts side by side line up; 0
     * for the whole area.
     */
    private int forcedHeight;
    /**
     * Written on every measure with a bound item; it keeps its last value when the view is
     * measured without one.
     */
    private int preferredHeight;
    /**
     * Whether the image was asked for since the last bind or recycle.
     */
    private boolean imageLoaded;
    /**
     * Set in bind from the formatted text; an empty excerpt stays hidden whatever the layout.
     */
    private boolean hasExcerpt;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        spacing = resources.getDimensionPixelSize(R.dimen.post_item_spacing);
        titleColor = resources.getColor(R.color.item_title_text);
        excerptColor = resources.getColor(R.color.item_excerpt_text);
        fullBleedTextColor = resources.getColor(R.color.item_full_bleed_text);
        shadowColor = resources.getColor(R.color.scrim_end);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.post_image);
        titleView = (FLTextView) findViewById(R.id.post_title);
        excerptView = (FLTextView) findViewById(R.id.post_excerpt);
        attribution = (Attribution) findViewById(R.id.attribution_object);
    }

    @Override
    public void bind(Section2 section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;
        String title = feedItem.getTitle();
        titleView.setText(title);
        titleView.setVisibility(title != null && title.length() > 0 ? VISIBLE : GONE);
        // A null text gives an empty excerpt rather than passing null to the view.
        String excerpt = feedItem.text != null ? AndroidUtil.formatText(feedItem.text) : "";
        excerptView.setText(excerpt);
        hasExcerpt = excerpt.length() > 0;
        attribution.bindSection(section, feedItem);
        // Pages are built ahead of being shown: the image loads once the view is on screen, or
        // when prepare asks for it.
        imageView.setImage((String) null);
        imageLoaded = false;
        // A window token means the view is already attached, so onAttachedToWindow will not come
        // for this bind, and the image loads now.
        if (getWindowToken() != null) {
            prepare();
        }
        requestLayout();
    }

    @Override
    public FeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * Loads the image now rather than when the view is first shown.
     */
    public void prepare() {
        // Runs at most once per bind or recycle, so being called from both bind and
        // onAttachedToWindow loads the image only once.
        if (!imageLoaded && hasImage()) {
            imageView.setImageFromItem(feedItem);
            imageLoaded = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        prepare();
    }

    private boolean hasImage() {
        // An item counts as having an image only by its image URL; without one, the layout is text
        // only.
        return feedItem != null && feedItem.getImageUrl() != null;
    }

    /**
     * Shows an item's image over the whole area from now on (see FULL_BLEED).
     */
    public void showFullImage() {
        fullImage = true;
        requestLayout();
    }

    public void setLayoutType(LayoutType layoutType) {
        forcedLayoutType = layoutType;
        requestLayout();
    }

    /**
     * Goes back to picking the layout type from the item and the area.
     */
    public void resetLayout() {
        forcedLayoutType = null;
        requestLayout();
    }

    @Override
    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * The set type, or: text only without an image, full bleed after showFullImage, the image on
     * the right from top to bottom in a wide area, on top in a tall one (unless the image is known
     * to be narrower than a third of the area), else on the right under the title.
     */
    private LayoutType chooseLayoutType(int width, int height) {
        // The checks run in this order, so a set type wins even over showFullImage and even when
        // the item has no image.
        if (forcedLayoutType != null) {
            return forcedLayoutType;
        }
        if (!hasImage()) {
            return LayoutType.NO_IMAGE;
        }
        if (fullImage) {
            return LayoutType.FULL_BLEED;
        }
        // Wider than 4:3. Example: 400 x 250 gives 1200 > 1000, so the image goes on the right at
        // full height.
        if (width * 3 > height * 4) {
            return LayoutType.IMAGE_RIGHT_FULL_HEIGHT;
        }
        ImageInfo image = feedItem.image;
        // True for a known image width under a third of the area's width. Example: 80 px in a 300
        // px area gives 240 < 300.
        boolean narrowImage = image.width > 0 && image.width * 3 < width;
        // Taller than 3:4. Example: 300 x 500 gives 1500 > 1200, so the image goes on top, unless
        // it is narrow as above, in which case it goes on the right under the title.
        if (height * 3 > width * 4 && !narrowImage) {
            return LayoutType.IMAGE_TOP;
        }
        return LayoutType.IMAGE_RIGHT;
    }

    /**
     * The image's height at the given width, from its known size, else for a 3:2 picture.
     */
    private int imageHeightFor(int width) {
        ImageInfo image = feedItem.image;
        if (image != null && image.width > 0 && image.height > 0) {
            // The long product keeps width times image height from overflowing an int before the
            // division. Example: a width of 300 and a 1200 x 800 image give 200.
            return (int) ((long) width * image.height / image.width);
        }
        // Example: a 300 px width gives 200.
        return width * 2 / 3;
    }

    /**
     * The height a text view wants at the width, with no limit on its lines.
     */
    private static int naturalHeight(TextView view, int width) {
        if (view.getVisibility() == GONE) {
            return 0;
        }
        CharSequence text = view.getText();
        // The width left after the compound paddings is kept at least 1, so the layout never gets
        // a zero or negative width.
        int textWidth = Math.max(width - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight(), 1);
        StaticLayout layout = new StaticLayout(text, view.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, view.getIncludeFontPadding());
        return layout.getHeight() + view.getCompoundPaddingTop() + view.getCompoundPaddingBottom();
    }

    /**
     * Measures the text view to the width, with as many whole lines as fit in maxHeight.
     */
    private void measureText(TextView view, int width, int maxHeight) {
        if (view.getVisibility() == GONE) {
            return;
        }
        // Example: 100 px of space and 24 px lines give 4 lines. No space still keeps 1 line, and
        // a line height of 0 is treated as 1.
        int lines = Math.max(maxHeight, 0) / Math.max(view.getLineHeight(), 1);
        setMaxLines(view, Math.max(lines, 1));
        // AT_MOST lets short text take less than the space it is given; negative space is clamped
        // to 0.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(maxHeight, 0), MeasureSpec.AT_MOST));
    }

    /**
     * Sets the line limit only when it differs, as every set asks for a new layout.
     */
    private static void setMaxLines(TextView view, int lines) {
        if (view.getMaxLines() != lines) {
            view.setMaxLines(lines);
        }
    }

    private static int heightOf(View view) {
        return view.getVisibility() == GONE ? 0 : view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view always takes its offered size, and the content is fitted into it rather than
        // the other way round.
        setMeasuredDimension(width, height);
        // With no bound item (before bind or after detach), the children keep their old
        // measurements and onLayout places nothing.
        if (feedItem == null) {
            return;
        }
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();
        // The type is picked again from the padded size on each measure, so a change of area can
        // change the layout.
        layoutType = chooseLayoutType(w, h);
        boolean fullBleed = layoutType == LayoutType.FULL_BLEED;
        titleView.setTextColor(fullBleed ? fullBleedTextColor : titleColor);
        // On a picture the title gets a shadow to stay readable.
        titleView.setShadowLayer(fullBleed ? spacing / 2f : 0, 0, fullBleed ? 1 : 0, shadowColor);
        excerptView.setTextColor(fullBleed ? fullBleedTextColor : excerptColor);
        AndroidUtil.setVisibility(imageView, layoutType == LayoutType.NO_IMAGE ? GONE : VISIBLE);
        // Full bleed shows no excerpt over the image.
        AndroidUtil.setVisibility(excerptView, hasExcerpt && !fullBleed ? VISIBLE : GONE);
        boolean imageRight = layoutType == LayoutType.IMAGE_RIGHT || layoutType == LayoutType.IMAGE_RIGHT_FULL_HEIGHT;
        // Only the image-right layouts are shortened, and never beyond the padded height.
        int contentHeight = imageRight && forcedHeight > 0 ? Math.min(forcedHeight, h) : h;
        // The image takes two fifths of the width beside the text.
        int imageWidth = w * 2 / 5;
        // Example: w 500 and spacing 16 give a 200 px image and 284 px of text.
        int textWidth = imageRight ? w - imageWidth - spacing : w;
        // Only in the full-height layout does the image reach the bottom, so only there is the
        // attribution kept to the text column.
        int attributionWidth = layoutType == LayoutType.IMAGE_RIGHT_FULL_HEIGHT ? textWidth : w;
        attribution.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int attributionHeight = attribution.getMeasuredHeight();
        // Space for the title and excerpt above the attribution; it may go negative, and
        // measureText clamps it.
        int textSpace = contentHeight - attributionHeight - spacing;
        switch (layoutType) {
            case FULL_BLEED: {
                // The image is measured to the full size including padding, because onLayout puts
                // it at 0,0 over the padding too.
                imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                // Here preferredHeight is just the area, since the picture fills whatever it gets.
                preferredHeight = h;
                measureText(titleView, w, textSpace);
                break;
            }
            case IMAGE_TOP: {
                // The image takes its natural height at full width, but at most half the area.
                // Example: h 600, w 300 and a 3:2 image give min(300, 200) = 200, which takes 210
                // off textSpace.
                int imageHeight = Math.min(h / 2, imageHeightFor(w));
                imageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
                // The sum of natural heights tells how tall the post would be with unlimited
                // space; the measuring below fits the space actually given.
                preferredHeight = imageHeight + spacing + naturalHeight(titleView, w) + spacing + naturalHeight(excerptView, w) + spacing + attributionHeight;
                textSpace -= imageHeight + spacing;
                measureText(titleView, w, textSpace);
                measureText(excerptView, w, textSpace - heightOf(titleView) - spacing);
                break;
            }
            case IMAGE_RIGHT: {
                // These natural heights feed only preferredHeight: the title gets the full width,
                // the excerpt only the text column beside the image.
                int titleHeight = naturalHeight(titleView, w);
                int imageHeight = imageHeightFor(imageWidth);
                preferredHeight = titleHeight + spacing + Math.max(imageHeight, naturalHeight(excerptView, textWidth)) + spacing + attributionHeight;
                measureText(titleView, w, textSpace);
                int besideSpace = textSpace - heightOf(titleView) - spacing;
                // The image shrinks to what is left under the title and above the attribution, but
                // never below 0.
                imageHeight = Math.max(Math.min(imageHeight, besideSpace), 0);
                imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
                measureText(excerptView, textWidth, besideSpace);
                break;
            }
            case IMAGE_RIGHT_FULL_HEIGHT: {
                // The taller of the image column and the text column.
                preferredHeight = Math.max(imageHeightFor(imageWidth),
                        naturalHeight(titleView, textWidth) + spacing + naturalHeight(excerptView, textWidth) + spacing + attributionHeight);
                // The image spans the whole content height, shortened by forcedHeight when that is
                // set.
                imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
                measureText(titleView, textWidth, textSpace);
                measureText(excerptView, textWidth, textSpace - heightOf(titleView) - spacing);
                break;
            }
            default: {
                // Text only, so the title and excerpt take the full width.
                preferredHeight = naturalHeight(titleView, w) + spacing + naturalHeight(excerptView, w) + spacing + attributionHeight;
                measureText(titleView, w, textSpace);
                measureText(excerptView, w, textSpace - heightOf(titleView) - spacing);
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (feedItem == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = (r - l) - getPaddingRight();
        int bottom = (b - t) - getPaddingBottom();
        boolean imageRight = layoutType == LayoutType.IMAGE_RIGHT || layoutType == LayoutType.IMAGE_RIGHT_FULL_HEIGHT;
        // The attribution placed at the end then lines up with the forced height instead of the
        // area's bottom.
        if (imageRight && forcedHeight > 0) {
            bottom = Math.min(bottom, top + forcedHeight);
        }
        int y = top;
        switch (layoutType) {
            case FULL_BLEED: {
                // Covers the whole view including padding, matching how it was measured.
                imageView.layout(0, 0, r - l, b - t);
                int attributionTop = bottom - attribution.getMeasuredHeight();
                place(attribution, left, attributionTop);
                // The title sits one spacing above the attribution; a gone title counts as height
                // 0 and is not placed.
                place(titleView, left, attributionTop - spacing - heightOf(titleView));
                // Returns early because this case has already placed the attribution itself.
                return;
            }
            case IMAGE_TOP:
                place(imageView, left, y);
                y += imageView.getMeasuredHeight() + spacing;
                y = placeText(left, y);
                break;
            case IMAGE_RIGHT:
                y = place(titleView, left, y);
                // Image and excerpt start at the same y below the title: the image against the
                // right edge, the excerpt on the left in the narrower text column.
                place(imageView, right - imageView.getMeasuredWidth(), y);
                place(excerptView, left, y);
                break;
            case IMAGE_RIGHT_FULL_HEIGHT:
                // The image starts at the top, beside the whole text column.
                place(imageView, right - imageView.getMeasuredWidth(), top);
                placeText(left, y);
                break;
            default:
                placeText(left, y);
                break;
        }
        // The attribution always ends at the bottom rather than right under the text; the text was
        // measured to end above it.
        place(attribution, left, bottom - attribution.getMeasuredHeight());
    }

    /**
     * Places title and excerpt one below the other from y; returns the y below them.
     */
    private int placeText(int left, int y) {
        y = place(titleView, left, y);
        return place(excerptView, left, y);
    }

    /**
     * Places the view at its measured size with its top left at (left, top); returns the y one
     * spacing below it, or top for a view that is gone.
     */
    private int place(View view, int left, int top) {
        if (view.getVisibility() == GONE) {
            return top;
        }
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        // The returned y includes the spacing, so stacking views with it leaves exactly one gap
        // between them.
        return top + view.getMeasuredHeight() + spacing;
    }

    /**
     * The height the content wants at the width it was last measured with, whatever height it
     * was given.
     */
    public int getPreferredHeight() {
        return preferredHeight;
    }

    /**
     * Fits the image-right layouts' content in this height from the top, so that posts side by
     * side line up; 0 for the whole area. Takes effect on the next measure of the post, which may
     * come with the same size as the last one (the page measures its items twice in one pass).
     */
    public void setForcedHeight(int forcedHeight) {
        // An unchanged value does nothing. Otherwise forceLayout on this view and its parent makes
        // the next measure run onMeasure even with the same specs as before, which Android would
        // otherwise skip.
        if (this.forcedHeight != forcedHeight) {
            this.forcedHeight = forcedHeight;
            forceLayout();
            if (getParent() instanceof View) {
                ((View) getParent()).forceLayout();
            }
        }
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_POST;
    }

    /**
     * Sets the size in pixels of the text at the position: 0 the title, 1 the excerpt; any other
     * position changes nothing.
     */
    @Override
    public void setTextSizeAt(int position, int size) {
        if (position == 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else if (position == 1) {
            excerptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Sets the excerpt's size in pixels, and the title's half as large again.
     */
    @Override
    public void setTextSize(int size) {
        setTextSizeAt(1, size);
        // Example: size 20 gives a 20 px excerpt and a 20 * 3 / 2 = 30 px title.
        setTextSizeAt(0, size * 3 / 2);
    }

    /**
     * Shows the image placed as the LayoutType of the ordinal position, or hides it (text only).
     */
    @Override
    public void setThumbnailState(boolean shown, int position) {
        // position is an ordinal into LayoutType: 0 image top, 1 image right, 2 image right full
        // height, 3 full bleed, 4 no image. The type stays set until resetLayout is called.
        setLayoutType(shown ? LayoutType.values()[position] : LayoutType.NO_IMAGE);
    }

    /**
     * Measures the view to the bounds' size and places it there.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both specs are exact, so the view gets precisely the bounds' size.
        measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        layout(left, top, right, bottom);
    }

    /**
     * Shows the bound item again, e.g. after it changed.
     */
    @Override
    public void refresh() {
        if (feedItem != null) {
            // Rebinds with the section kept from the last bind; an unbound view is left as it is.
            bind(section, feedItem);
        }
    }

    /**
     * Lets go of the image; it loads again when the view is shown or prepared.
     */
    @Override
    public void recycle() {
        imageView.setImage((String) null);
        // Clearing the flag lets prepare or the next attach load the image again.
        imageLoaded = false;
    }

    /**
     * Lets go of the image and of the item: the view shows nothing until it is bound again.
     */
    @Override
    public void detach() {
        recycle();
        feedItem = null;
        section = null;
        // With feedItem null, measure and layout return early, so the children keep their last
        // places until the view is bound again.
        requestLayout();
    }
}
