/*
 * Places one item's picture inside a page area, plus its title and attribution when the item is
 * alone. The page sizes the picture ahead of binding with computeImageSize and setImageSize, and
 * says whether the item is alone with setSingleItem. bind then sets the image, text and
 * attribution. onMeasure caps the picture to the padded area and decides from singleItem and the
 * bound item whether the text shows. onLayout centres the picture and stacks the attribution at
 * the bottom with the title just above it; since every setter requests a layout, the calls may
 * come in any order.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.Attribution;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

/**
 * An image or video item's area on a section page: the picture at its image size, centred. Alone
 * on its page it also shows its title and attribution row over the picture's bottom.
 */
public class ImageItem extends ViewGroup implements FeedItemHolder {
    /**
     * Gap between the title and the attribution row below it.
     */
    private final int spacing;
    private FLImageView imageView;
    private FLTextView titleView;
    private Attribution attribution;
    private FeedItem feedItem;
    /**
     * Size the picture is shown at, or null to fill the padded area.
     */
    private Point imageSize;
    private boolean singleItem;
    /**
     * Set in bind; a missing or empty title keeps the title view hidden, even on a lone item.
     */
    private boolean hasTitle;

    public ImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.post_item_spacing);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.image_view);
        titleView = (FLTextView) findViewById(R.id.image_title);
        attribution = (Attribution) findViewById(R.id.attribution_object);
    }

    /**
     * The size in pixels an item's image is shown at in a page area given as its shares (0 to 1)
     * of the page's width and height: the area on this screen, or, for an image of known size,
     * the image scaled to fit inside the area.
     */
    public static Point computeImageSize(FeedItem item, float widthShare, float heightShare) {
        // The area comes from the screen's size, not from this view's, so it can be computed
        // before the view is measured.
        int areaWidth = Math.round(widthShare * AndroidUtil.getScreenWidth());
        int areaHeight = Math.round(heightShare * AndroidUtil.getScreenHeight());
        ImageInfo image = item.image;
        // Without a usable image size, the image is given the whole area.
        if (image == null || image.width <= 0 || image.height <= 0) {
            return new Point(areaWidth, areaHeight);
        }
        // The smaller ratio makes the whole image fit. Example: a 1080 x 1920 screen with shares
        // 0.5 and 0.5 gives a 540 x 960 area, and a 1000 x 500 image scales by min(0.54, 1.92) =
        // 0.54 to 540 x 270.
        float scale = Math.min((float) areaWidth / image.width, (float) areaHeight / image.height);
        return new Point(Math.round(image.width * scale), Math.round(image.height * scale));
    }

    public final void setImageSize(Point imageSize) {
        this.imageSize = imageSize;
        requestLayout();
    }

    /**
     * True when the item's image is known to be at least as large as the size it is shown at, so
     * that it is not enlarged. The item is the one the page tagged root_content with, so this
     * holds before the item is bound.
     */
    public final boolean hasFittingImage() {
        FeedItem item = (FeedItem) findViewById(R.id.root_content).getTag();
        ImageInfo image = item != null ? item.image : null;
        // False when either size is unknown. Example: a 540 x 270 display size fits a 1000 x 500
        // image but not a 400 x 200 one.
        return image != null && imageSize != null && image.width >= imageSize.x && image.height >= imageSize.y;
    }

    /**
     * Draws the item into an off-screen bitmap (a software layer) rather than straight to the
     * screen.
     */
    public final void setRenderToBitmap(boolean renderToBitmap) {
        setLayerType(renderToBitmap ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
    }

    /**
     * An item alone on its page shows its title and attribution row.
     */
    public final void setSingleItem(boolean singleItem) {
        this.singleItem = singleItem;
        requestLayout();
    }

    @Override
    public final void bind(Section2 section, FeedItem item) {
        feedItem = item;
        imageView.setImageFromItem(item);
        String title = item.getTitle();
        titleView.setText(title);
        hasTitle = title != null && title.length() > 0;
        attribution.bindSection(section, item);
        requestLayout();
    }

    @Override
    public final FeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
        int h = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
        // The shown size never exceeds the padded area, so a size computed for a larger area is
        // cut down rather than spilling over.
        int imageWidth = imageSize != null ? Math.min(imageSize.x, w) : w;
        int imageHeight = imageSize != null ? Math.min(imageSize.y, h) : h;
        imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        // feedItem is null before the first bind, so the text stays hidden until an item is bound.
        boolean showText = singleItem && feedItem != null;
        AndroidUtil.setVisibility(attribution, showText ? VISIBLE : GONE);
        AndroidUtil.setVisibility(titleView, showText && hasTitle ? VISIBLE : GONE);
        if (showText) {
            // The attribution is measured first, at the full padded width and its own height,
            // because the title only gets what is left above it.
            attribution.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: 600 px of height, a 48 px attribution and 16 px spacing leave the title at
            // most 536 px.
            int titleSpace = Math.max(h - attribution.getMeasuredHeight() - spacing, 0);
            titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titleSpace, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = (r - l) - left - getPaddingRight();
        int h = (b - t) - top - getPaddingBottom();
        // Centred in the padded area, so a picture smaller than the area leaves equal margins on
        // both sides.
        int imageLeft = left + (w - imageView.getMeasuredWidth()) / 2;
        int imageTop = top + (h - imageView.getMeasuredHeight()) / 2;
        imageView.layout(imageLeft, imageTop, imageLeft + imageView.getMeasuredWidth(), imageTop + imageView.getMeasuredHeight());
        // The attribution's visibility, set in onMeasure, stands in for showText here.
        if (attribution.getVisibility() != GONE) {
            int bottom = top + h;
            attribution.layout(left, bottom - attribution.getMeasuredHeight(), left + attribution.getMeasuredWidth(), bottom);
            if (titleView.getVisibility() != GONE) {
                // The title's bottom sits one spacing above the attribution, on top of the
                // picture.
                int titleBottom = bottom - attribution.getMeasuredHeight() - spacing;
                titleView.layout(left, titleBottom - titleView.getMeasuredHeight(), left + titleView.getMeasuredWidth(), titleBottom);
            }
        }
    }
}
