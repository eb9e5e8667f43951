/*
 * Lays out up to nine photo views in a grid sized from the area it is given. setItems copies the
 * items, grows the pool of image views to the shown count (it never shrinks) and hands each view
 * its photo or null. onMeasure then decides how many cells fit, sets visibleCount and columns,
 * hides the rest and sizes each cell. onLayout reads those two fields and the measured sizes, so
 * it depends on onMeasure having run first.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's photos in a grid: as many as fit with cells no smaller than album_min_cell, up to
 * three by three, in rows of equal height that share their width equally.
 */
public class AlbumView extends ViewGroup {
    private static final int MAX_COLUMNS = 3;
    private static final int MAX_ROWS = 3;

    private final int minCellSize;
    private final int spacing;
    /**
     * Pool of image views in the same order as photos; views past the shown count stay added as
     * children and are only hidden.
     */
    private final List<FLImageView> photoViews = new ArrayList<>();
    private List<FeedItem> photos = new ArrayList<>();
    private int visibleCount;
    private int columns;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minCellSize = getResources().getDimensionPixelSize(R.dimen.album_min_cell);
        spacing = getResources().getDimensionPixelSize(R.dimen.album_spacing);
    }

    /**
     * Shows the photos, each an item with its image; null shows none.
     */
    public void setItems(List<FeedItem> items) {
        // A copy, so later changes to the caller's list do not reach the grid until the next
        // setItems.
        photos = items != null ? new ArrayList<>(items) : new ArrayList<FeedItem>();
        int count = Math.min(photos.size(), MAX_COLUMNS * MAX_ROWS);
        while (photoViews.size() < count) {
            FLImageView photoView = new FLImageView(getContext(), null);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoViews.add(photoView);
            addView(photoView);
        }
        for (int i = 0; i < photoViews.size(); i++) {
            // Views beyond the count get null rather than being removed, so a later, longer list
            // can reuse them.
            photoViews.get(i).setImageFromItem(i < count ? photos.get(i) : null);
        }
        requestLayout();
    }

    /**
     * How many photos the grid shows at its current size; 0 before it was measured.
     */
    public int getVisibleCount() {
        return visibleCount;
    }

    /**
     * How many cells of at least cell pixels fit along size, counting spacing only between cells,
     * clamped to 1..max. Example: size 300, cell 90 and spacing 10 give 310 / 100 = 3.
     */
    private static int fit(int size, int cell, int spacing, int max) {
        return Math.max(1, Math.min(max, (size + spacing) / (cell + spacing)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int maxColumns = fit(width, minCellSize, spacing, MAX_COLUMNS);
        int maxRows = fit(height, minCellSize, spacing, MAX_ROWS);
        visibleCount = Math.min(photos.size(), maxColumns * maxRows);
        // columns is at least 1, so the row count here and the index divisions in onLayout never
        // divide by zero, even with no photos.
        columns = Math.min(maxColumns, Math.max(visibleCount, 1));
        // Ceiling division: 5 photos in 3 columns give (5 + 2) / 3 = 2 rows.
        int rows = (visibleCount + columns - 1) / columns;
        int cellHeight = rows > 0 ? (height - spacing * (rows - 1)) / rows : 0;
        for (int i = 0; i < photoViews.size(); i++) {
            FLImageView photoView = photoViews.get(i);
            if (i >= visibleCount) {
                photoView.setVisibility(GONE);
                continue;
            }
            photoView.setVisibility(VISIBLE);
            // Full rows get columns cells and the last row gets what is left, with its cells
            // widened to fill the width. With 5 photos in 3 columns on 300 px and 10 px spacing,
            // the last row has 2 cells of (300 - 10) / 2 = 145 px.
            int inRow = Math.min(columns, visibleCount - (i / columns) * columns);
            int cellWidth = (width - spacing * (inRow - 1)) / inRow;
            photoView.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < visibleCount; i++) {
            FLImageView photoView = photoViews.get(i);
            int row = i / columns;
            int column = i % columns;
            // Every cell of a row has the same measured width, so column times width plus spacing
            // gives its left edge; the two 145 px cells above sit at 0 and 155.
            int left = column * (photoView.getMeasuredWidth() + spacing);
            int top = row * (photoView.getMeasuredHeight() + spacing);
            photoView.layout(left, top, left + photoView.getMeasuredWidth(), top + photoView.getMeasuredHeight());
        }
    }
}
