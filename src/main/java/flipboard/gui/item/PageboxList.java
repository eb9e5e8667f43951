/*
 * Turns the pagebox grid into a list by overriding PageboxView's three hooks: one column, a fixed
 * cap on row height, and the list cell layout.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * A pagebox shown as a list: one row per section, its picture beside its title and description,
 * no row higher than pagebox_list_row_max_height.
 */
public class PageboxList extends PageboxView {
    private final int maxRowHeight;

    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxRowHeight = getResources().getDimensionPixelSize(R.dimen.pagebox_list_row_max_height);
    }

    @Override
    protected int getColumnCount(int width, int height) {
        // One column whatever the area's shape, so the number of fitting rows alone decides how
        // many sections show.
        return 1;
    }

    @Override
    protected int getMaxRowHeight(int columnWidth) {
        return maxRowHeight;
    }

    @Override
    protected int getCellLayout() {
        // PageboxView fills a cell's description only when the layout has that view, which this
        // list row uses.
        return R.layout.pagebox_list_item;
    }
}
