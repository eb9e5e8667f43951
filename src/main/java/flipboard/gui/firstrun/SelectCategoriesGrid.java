package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.model.CategoryEntry;
import flipboard.gui.FLStaticTextView;

/**
 * A grid ViewGroup used for selecting categories
 */
public class SelectCategoriesGrid extends ViewGroup {
    private int rows;
    private int columns;
    private int spacing;
    private boolean compact = false;

    /**
     * Static so that the static styleCategory can use it. Every constructor rebuilds it.
     */
    private static ColorMatrixColorFilter inactiveFilter;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Desaturated, partly transparent filter for unselected categories
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrix cm2 = new ColorMatrix();
        cm2.setScale(1, 1, 1, 0.4f);
        // postConcat applies cm2 after cm: the image is turned grey first, then drawn at 40%
        // alpha.
        cm.postConcat(cm2);
        inactiveFilter = new ColorMatrixColorFilter(cm);
        // Screens narrower than 600dp get the compact grid
        if (context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            // 6×3 and 3×6 both give 18 cells, the page size used by FirstRunView.addCategories.
            // 5×4 gives 20.
            rows = 6;
            columns = 3;
            compact = true;
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rows = 3;
                columns = 6;
            } else {
                rows = 5;
                columns = 4;
            }
        }
    }

    /**
     * Adds a category to this ViewGroup and styles it to look selected or non selected
     *
     * @param category is the category you wish to add
     * @param selected is the inital state of the category
     */
    public final void addCategory(CategoryEntry category, boolean selected) {
        View child = inflate(getContext(), R.layout.select_categories_category, null);
        child.setTag(category);

        if (category.activeImage == null && category.maskImage != null) {
            // String.replace swaps every "mask" in the name, for example "food_mask.png" becomes
            // "food_active.png". This changes the entry itself.
            category.activeImage = category.maskImage.replace("mask", "active");
        }

        // The grid's context must be a FirstRunActivity, or this cast throws.
        FirstRunActivity activity = (FirstRunActivity) getContext();
        FLStaticTextView titleV = (FLStaticTextView) child.findViewById(R.id.category_item_text_view);
        titleV.setText(category.title);


        addView(child);
        // Hide the checkmark in the compact grid
        if (compact) {
            child.findViewById(R.id.category_item_icon).setVisibility(View.GONE);
        }
        styleCategory(activity, child, titleV, category, selected);
    }

    /**
     * Styles a category View to be selected or non selected.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void styleCategory(Context context, View categoryView, FLStaticTextView textView, CategoryEntry entry, boolean selected) {
        Resources resources = context.getResources();

        ImageView mark = (ImageView) categoryView.findViewById(R.id.category_item_icon);
        if (selected) {
            mark.setImageResource(R.drawable.checkmark);
            textView.setTextColor(resources.getColor(R.color.white));
        } else {
            mark.setImageDrawable(null);
            textView.setTextColor(resources.getColor(R.color.red_dark));
        }

        ImageView icon = (ImageView) categoryView.findViewById(R.id.category_item_panel);
        String prefix = null;
        if (entry.activeImage != null) {
            // Hyphens become underscores and the last four characters are dropped. "tech-news.png"
            // gives "tech_news". activeImage must be at least four characters long.
            prefix = entry.activeImage.replaceAll("-", "_").substring(0, entry.activeImage.length() - 4);
        } else {
            prefix = null;
        }

        if (prefix != null) {
            // On API 11 to 16 the icon uses a software layer while the color filter is applied
            View background = categoryView.findViewById(R.id.category_background);
            if (selected) {
                // Covers API 11 to 16 only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    icon.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                icon.setColorFilter(null);
                background.setBackgroundResource(R.drawable.category_image_background_selected);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                icon.setColorFilter(inactiveFilter);
                background.setBackgroundResource(R.drawable.category_image_background);
            }
            // getIdentifier returns 0 when no drawable has this name.
            int icon_resource = context.getResources().getIdentifier(prefix, "drawable", context.getPackageName());
            icon.setImageResource(icon_resource);
        }

    }

    /**
     * Measures the categories so that they fill the grid. The spacing comes from a dimension resource.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the ViewGroup set its own measured size first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Resources res = getResources();
        // Load grid spacing
        spacing = res.getDimensionPixelSize(R.dimen.default_grid_spacing);

        // Compute grid width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        // Each cell takes an equal share after the gaps. For width 1000, spacing 10 and 3 columns:
        // (1000 − 20) / 3 = 326. The pixels lost to integer division go to the margins in
        // onLayout.
        int w = (width - (columns - 1) * spacing) / columns;
        int h = (height - (rows - 1) * spacing) / rows;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * Aligns the categories to a grid
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Without categories there is nothing to place.
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // Centers the grid using the first child's size. For 3×326 + 2×10 = 998 in 1000, the
        // margin is 1.
        int horizontalMargin = (width - columns * getChildAt(0).getMeasuredWidth() - (columns - 1) * spacing) / 2;
        int verticalMargin = (height - rows * getChildAt(0).getMeasuredHeight() - (rows - 1) * spacing) / 2;

        for (int i = 0; i < count; i++) {
            // Cells are filled row by row. Child i sits at column i % columns and row i / columns.
            int cur_col = i % columns;
            int cur_row = i / columns;

            int left = horizontalMargin + cur_col * (getChildAt(i).getMeasuredWidth() + spacing);
            int top = verticalMargin + cur_row * (getChildAt(i).getMeasuredHeight() + spacing);
            int right = left + getChildAt(i).getMeasuredWidth();
            int bottom = top + getChildAt(i).getMeasuredHeight();
            getChildAt(i).layout(left, top, right, bottom);
        }
    }
}
