/*
 * Lays a pagebox's sections out as a grid of equal cells. setPagebox builds one tagged cell per
 * section. onMeasure derives the column count, column width, row count and row height from the
 * available area and stores them, along with how many cells fit. onLayout then places the cells
 * row by row from those stored values. Subclasses change the grid through getColumnCount,
 * getMaxRowHeight and getCellLayout.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView2;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * A page area that shows a pagebox, a feed group of sections, as a grid of cells: each cell the
 * section's picture and title. The cells fill the area's width; as many rows are shown as fit
 * (none lower than pagebox_min_row_height) and the other sections are left out. The tag of a
 * cell is its section item and a tap on it goes to the host's onPageboxClick (the cell layouts'
 * onClick), which opens the section (see SectionFragment.onPageboxClick).
 */
public class PageboxView extends ViewGroup implements FeedItemHolder {
    private final int spacing;
    private final int minRowHeight;

    private FeedItem item;

    /**
     * The grid of the last measure.
     */
    private int columns = 1;
    private int columnWidth;
    private int rowHeight;
    /**
     * The number of leading children that fit in the grid; the rest are measured and laid out at
     * zero size.
     */
    private int shownCount;

    public PageboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        minRowHeight = getResources().getDimensionPixelSize(R.dimen.pagebox_min_row_height);
    }

    @Override
    public void bind(Section2 section, FeedItem item) {
        // Only stores the item; the cells come from setPagebox, which callers run separately.
        this.item = item;
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }

    /**
     * Shows a cell for each section of the group, in the group's order.
     */
    public void setPagebox(FeedGroup pagebox) {
        // Old cells are dropped first, so a group without items leaves the view empty.
        removeAllViews();
        if (pagebox.items == null) {
            return;
        }
        for (FeedItem sectionItem : pagebox.items) {
            View cell = inflate(getContext(), getCellLayout(), null);
            cell.setTag(sectionItem);
            ((FLTextView2) cell.findViewById(R.id.pagebox_item_title)).setText(sectionItem.getTitle());
            ((FLImageView) cell.findViewById(R.id.pagebox_item_image)).setImage(sectionItem.getImage());
            FLStaticTextView descriptionView = (FLStaticTextView) cell.findViewById(R.id.pagebox_item_description);
            if (descriptionView != null) {
                String description = sectionItem.getPlainText();
                descriptionView.setText(description);
                // Only cell layouts with a description view get one, and empty or missing text
                // hides it.
                descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
            }
            addView(cell);
        }
    }

    /**
     * Columns of the grid: 3 in a wide area, 2 in a tall one.
     */
    protected int getColumnCount(int width, int height) {
        return width > height ? 3 : 2;
    }

    /**
     * The highest a row may be: grid cells are no higher than wide.
     */
    protected int getMaxRowHeight(int columnWidth) {
        return columnWidth;
    }

    protected int getCellLayout() {
        return R.layout.pagebox_grid_item;
    }

    /**
     * For example, 6 sections in a 900x600 area with 8 px spacing get 3 columns of 294 px and 2
     * rows of 294 px (the height left, 296, capped by the column width).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int count = getChildCount();
        // The subclass hook sees the inner size. At least one column is kept so the divisions
        // below are safe.
        columns = Math.max(1, getColumnCount(innerWidth, innerHeight));
        columnWidth = Math.max(0, (innerWidth - spacing * (columns - 1)) / columns);
        // Ceiling division: 7 sections in 3 columns need (7 + 2) / 3 = 3 rows.
        int rowsNeeded = (count + columns - 1) / columns;
        // Counts rows of at least minRowHeight with gaps between them; adding one spacing lets n
        // rows have n−1 gaps. With a 600 px inner height, 8 px spacing and a 200 px minimum, 608 /
        // 208 = 2 rows fit. There is always at least 1.
        int rowsFitting = Math.max(1, (innerHeight + spacing) / (minRowHeight + spacing));
        int rows = Math.max(1, Math.min(rowsNeeded, rowsFitting));
        // Rows share the height left after the gaps, capped by getMaxRowHeight and never negative.
        rowHeight = Math.max(0, Math.min((innerHeight - spacing * (rows - 1)) / rows, getMaxRowHeight(columnWidth)));

        // With the 7 sections above, only 2 × 3 = 6 show and the seventh is left out.
        shownCount = Math.min(count, rows * columns);
        for (int i = 0; i < count; i++) {
            // Cells left out get no size.
            boolean shown = i < shownCount;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(shown ? columnWidth : 0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(shown ? rowHeight : 0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            if (i >= shownCount) {
                // Cells left out are collapsed to an empty rectangle.
                cell.layout(0, 0, 0, 0);
                continue;
            }
            // Cells fill row by row: with 3 columns, cell 4 goes to column 1 of row 1, both
            // counted from 0.
            int x = getPaddingLeft() + (i % columns) * (columnWidth + spacing);
            int y = getPaddingTop() + (i / columns) * (rowHeight + spacing);
            cell.layout(x, y, x + cell.getMeasuredWidth(), y + cell.getMeasuredHeight());
        }
    }
}
