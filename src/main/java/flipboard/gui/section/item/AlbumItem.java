/*
 * Custom ViewGroup that stacks an AlbumView, a title and an attribution row from top to bottom.
 * bind pushes the item's album items, title and section into the children and requests layout.
 * onMeasure sizes the text rows first and gives the album whatever height is left, and onLayout
 * places the children in stacking order.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.Attribution;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

/**
 * An album's area on a section page: its photos (AlbumView), with its title and attribution row
 * below them.
 */
public class AlbumItem extends ViewGroup implements FeedItemHolder {
    private final int spacing;
    private AlbumView albumView;
    private FLTextView titleView;
    private Attribution attribution;
    private FeedItem feedItem;

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap after the album and after the title; measuring counts one gap per text row shown.
        spacing = getResources().getDimensionPixelSize(R.dimen.post_item_spacing);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        albumView = (AlbumView) findViewById(R.id.album_view);
        titleView = (FLTextView) findViewById(R.id.album_title);
        attribution = (Attribution) findViewById(R.id.attribution_object);
    }

    public final AlbumView getAlbumView() {
        return albumView;
    }

    @Override
    public final void bind(Section2 section, FeedItem item) {
        feedItem = item;
        albumView.setItems(item.albumItems);
        String title = item.getTitle();
        titleView.setText(title);
        // The title row is hidden when the title is null or empty, so measure and layout skip it.
        AndroidUtil.setVisibility(titleView, title != null && title.length() > 0 ? VISIBLE : GONE);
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
        int textHeight = 0;
        if (feedItem != null) {
            // The attribution takes the full inner width and whatever height it wants; it is
            // measured only once an item is bound.
            attribution.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            textHeight = attribution.getMeasuredHeight() + spacing;
        }
        if (titleView.getVisibility() != GONE) {
            // The title may wrap up to the height the attribution leaves.
            titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Math.max(h - textHeight, 0), MeasureSpec.AT_MOST));
            textHeight += titleView.getMeasuredHeight() + spacing;
        }
        // The album gets exactly what remains. Example: an inner height of 600, spacing of 10, an
        // attribution of 80 and a title of 50 give 600 − (90 + 60) = 450; the max with 0 keeps a
        // cramped page from going negative.
        albumView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(h - textHeight, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int y = getPaddingTop();
        // Layout order is album, title, attribution; measuring ran the other way so the album
        // could take the leftover height.
        albumView.layout(left, y, left + albumView.getMeasuredWidth(), y + albumView.getMeasuredHeight());
        y += albumView.getMeasuredHeight() + spacing;
        if (titleView.getVisibility() != GONE) {
            titleView.layout(left, y, left + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
            y += titleView.getMeasuredHeight() + spacing;
        }
        if (feedItem != null) {
            attribution.layout(left, y, left + attribution.getMeasuredWidth(), y + attribution.getMeasuredHeight());
        }
    }
}
