/*
 * Wraps one PostItemView so a section page can treat it as a feed item holder. bind keeps the item
 * for getFeedItem and passes it on to the content view, and prepare and showFullImage are passed
 * on unchanged. onMeasure gives the content view exactly the area minus padding, and onLayout puts
 * it at the padding's top left.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.item.FeedItemHolder;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * A post's area on a section page: its content view (PostItemView) inside the area's padding.
 */
public class PostItem extends ViewGroup implements FeedItemHolder {
    private PostItemView contentView;
    private FeedItem feedItem;

    public PostItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        // The content view comes from the inflated children, so bind, prepare and showFullImage
        // may only be called after inflation finishes.
        contentView = (PostItemView) findViewById(R.id.post_item_view);
        // A long press shows the item's menu (the section screen's context menu), as on a status.
        ((Activity) getContext()).registerForContextMenu(this);
    }

    @Override
    public final void bind(Section2 section, FeedItem item) {
        this.feedItem = item;
        contentView.bind(section, item);
    }

    @Override
    public final FeedItem getFeedItem() {
        return feedItem;
    }

    public final PostItemView getContentView() {
        return contentView;
    }

    /**
     * Loads the image now, so that it is there when the page is first shown.
     */
    public final void prepare() {
        contentView.prepare();
    }

    /**
     * Shows the post's image over its whole area.
     */
    public final void showFullImage() {
        contentView.showFullImage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Padding larger than the size would give a negative spec, so it is clamped to 0.
        int contentWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
        int contentHeight = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        // The specs' sizes are taken whatever their mode; the content view has no say in this
        // view's size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
    }
}
