/*
 * Builds a vertical column of TextView cells under an anchor view and shows it as a focusable
 * drop-down PopupWindow. Callers set colors and minimum sizes first, then add cells (bindItem adds
 * the author cells), then call show. addCell reads the current settings, so settings changed after
 * a cell exists don't reach that cell. A static list of shown popups lets dismissAll close them
 * all, and each cell's click dismisses its popup before acting.
 */
package flipboard.gui;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup below a view (its anchor) with a column of cells, e.g. an author's name that opens
 * the author's section. Cells are made from a layout whose root is a TextView.
 */
public class ActionPopup {
    /**
     * The popups being shown, so a new one can close the others (dismissAll).
     */
    private static final List<ActionPopup> shown = new ArrayList<ActionPopup>();

    /**
     * Its context inflates the cells and, in bindItem, is the activity that handles the cells'
     * actions.
     */
    final View anchor;
    private final int cellLayout;
    private final LinearLayout cells;
    /**
     * Null until show; dismiss checks for that.
     */
    private PopupWindow window;
    /**
     * Colors and sizes start at 0, meaning transparent text and background and no minimum, unless
     * set before addCell and show.
     */
    private int textColor;
    private int backgroundColor;
    private int minWidth;
    private int minHeight;

    public ActionPopup(View anchor, int cellLayout) {
        this.anchor = anchor;
        this.cellLayout = cellLayout;
        cells = new LinearLayout(anchor.getContext());
        cells.setOrientation(LinearLayout.VERTICAL);
    }

    public void setColors(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * The least width and height of a cell, in pixels.
     */
    public void setDimensions(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Cells for the item's author: the author's name, which opens the author's section, and follow
     * (or subscribe, as the item's service words it), which asks whether to follow the author.
     * The anchor's context must be a FlipboardActivity.
     */
    public void bindItem(final FeedItem item, final Section2 section, FeedInfo feedInfo) {
        final FlipboardActivity activity = (FlipboardActivity) anchor.getContext();
        // Falls back to the author's username when the item has no display name.
        String name = item.getDisplayName() != null ? item.getDisplayName() : item.authorUsername;
        addCell(name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup is gone before the author's section opens.
                dismiss();
                LinkifyUtil.showAuthor(item, activity, section);
            }
        });
        // A null feedInfo or any other action type gives the follow label; only the exact string
        // "subscribe" gives the subscribe label.
        boolean subscribe = feedInfo != null && "subscribe".equals(feedInfo.followActionType);
        addCell(activity.getString(subscribe ? R.string.subscribe_button : R.string.follow_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LinkifyUtil.followAuthor(item, section, activity);
            }
        });
    }

    /**
     * Adds a cell with the text below the others and returns it, for its click listener.
     */
    public View addCell(CharSequence text) {
        // Inflated with cells as parent but not attached, so the layout's params suit a
        // LinearLayout; addView attaches it.
        TextView cell = (TextView) LayoutInflater.from(anchor.getContext()).inflate(cellLayout, cells, false);
        cell.setText(text);
        cell.setTextColor(textColor);
        cell.setMinWidth(minWidth);
        cell.setMinHeight(minHeight);
        cells.addView(cell);
        return cell;
    }

    public void show() {
        // Focusable and outside-touchable with a background drawable, so a touch outside the popup
        // closes the window.
        window = new PopupWindow(cells, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
        shown.add(this);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
        // Removing a popup that was never shown leaves the list unchanged.
        shown.remove(this);
    }

    /**
     * Closes every popup being shown.
     */
    public static void dismissAll() {
        // Iterates a copy because dismiss removes each popup from shown, which would break
        // iteration over the live list.
        for (ActionPopup popup : new ArrayList<ActionPopup>(shown)) {
            popup.dismiss();
        }
    }
}
