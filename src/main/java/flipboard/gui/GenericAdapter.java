/*
 * A list adapter that maps each ListItem's type to one of three row views and reuses convertView
 * per type. Header rows show the header's title, and action rows reuse the loading layout as is.
 * Other rows go through bindRow, which fills the title, subtitle and FLImageView according to
 * whether the item is a FeedItem, UsageTarget or FeedInfo. setItems swaps the whole list and
 * notifies the list view, while isEnabled keeps headers and placeholders from taking taps.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.Author;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.HeaderItem;
import flipboard.model.ListItem;
import flipboard.model.UsageTarget;
import flipboard.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of ListItems, each as its type says: headers (section_list_header), action rows
 * such as "loading more" (pending_loading_item), and items, sections and services as rows with a
 * picture, a title and a subtitle (section_list_item). Headers and placeholder rows take no taps.
 */
public class GenericAdapter extends BaseAdapter {
    /**
     * These view type numbers are what getItemViewType returns; they must stay below
     * getViewTypeCount.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ACTION = 1;
    private static final int VIEW_ROW = 2;

    final FlipboardActivity activity;
    private List<ListItem> items = new ArrayList<>();

    public GenericAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows these rows in place of the ones before. Call on the main thread.
     */
    public void setItems(List<ListItem> items) {
        // Null gives an empty list. A non-null list is kept as is, not copied, so changing it
        // later needs another setItems.
        this.items = items != null ? items : new ArrayList<ListItem>();
        notifyDataSetChanged();
    }

    public ListItem getListItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getListItem(position).getType()) {
            case ListItem.TYPE_HEADER:
                return VIEW_HEADER;
            case ListItem.TYPE_ACTION:
                return VIEW_ACTION;
            default:
                return VIEW_ROW;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list view ask isEnabled for each row, so headers and placeholders show
        // no press and take no clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem item = getListItem(position);
        // A placeholder is disabled whatever its type, and a header is always disabled.
        return !item.isPlaceholder() && item.getType() != ListItem.TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getListItem(position);
        switch (getItemViewType(position)) {
            case VIEW_HEADER: {
                // A convertView of this type was built from section_list_header, so only its title
                // needs replacing.
                View view = convertView != null ? convertView : View.inflate(activity, R.layout.section_list_header, null);
                ((TextView) view.findViewById(R.id.header_title)).setText(((HeaderItem) item).title);
                return view;
            }
            case VIEW_ACTION:
                // Action rows carry no data, so a recycled one is returned unchanged.
                return convertView != null ? convertView : View.inflate(activity, R.layout.pending_loading_item, null);
            default: {
                View view = convertView != null ? convertView : View.inflate(activity, R.layout.section_list_item, null);
                bindRow(item, (TextView) view.findViewById(R.id.title), (TextView) view.findViewById(R.id.subtitle),
                        (FLImageView) view.findViewById(R.id.image));
                return view;
            }
        }
    }

    /**
     * An item (e.g. a notification) shows its text and its time, with its first author's picture;
     * a section its title and icon; a service its name, the account's user name when one is
     * connected, and its icon.
     */
    private void bindRow(ListItem item, TextView title, TextView subtitle, FLImageView image) {
        // Starts as null so that an item with no subtitle hides the subtitle view left over from a
        // recycled row.
        String subtitleText = null;
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            title.setText(feedItem.text != null ? feedItem.text : feedItem.getTitle());
            if (feedItem.dateCreated > 0) {
                // Multiplied by 1000, so dateCreated is taken as seconds: 90 becomes 90,000 ms. A
                // value of 0 or less gives no subtitle.
                subtitleText = DateUtil.formatTime(activity, feedItem.dateCreated * 1000).toString();
            }
            Author author = feedItem.authors != null && !feedItem.authors.isEmpty() ? feedItem.authors.get(0) : null;
            // The first author's avatar comes first. Without authors or an avatar, the item's own
            // image URL is used; if that is null, the placeholder stays.
            image.setImage(author != null && author.avatarUrl != null ? author.avatarUrl : feedItem.getImageUrl());
        } else if (item instanceof UsageTarget) {
            UsageTarget target = (UsageTarget) item;
            title.setText(target.title);
            subtitleText = target.description;
            // The icon string is looked up as a drawable resource name in the app's package.
            // getIdentifier gives 0 when there is none, and then the target's image URL is used.
            int icon = target.icon != null ? activity.getResources().getIdentifier(target.icon, "drawable", activity.getPackageName()) : 0;
            if (icon != 0) {
                // Clears the URL first, so a load started for this recycled view's earlier row
                // does not replace the resource picture when it finishes.
                image.setImage((String) null);
                image.setImageResource(icon);
            } else {
                image.setImage(target.image != null ? target.image.getUrl() : null);
            }
        } else if (item instanceof FeedInfo) {
            FeedInfo info = (FeedInfo) item;
            title.setText(info.getTitle());
            // The subtitle appears only for a connected service.
            subtitleText = info.connected ? info.subtitle : null;
            // A connected account without a picture has the text "null" as its icon.
            image.setImage(info.iconUrl != null && !info.iconUrl.equals("null") ? info.iconUrl : null);
        }
        subtitle.setText(subtitleText);
        // A subtitle that is null or the text "null" hides the view, so the title alone fills the
        // row.
        subtitle.setVisibility(subtitleText != null && !subtitleText.equals("null") ? View.VISIBLE : View.GONE);
    }
}
