/*
 * List adapter for the screen saver's settings with a fixed two rows. Row 0 is a header that
 * cannot be tapped; row 1 shows the stored fetch mode. It reads the activity's fetchMode and
 * labelIds each time it is asked, so after FetchModeDialogListener changes the mode,
 * notifyDataSetChanged is all it takes to show the new label.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The rows of the screen saver's settings: a header (view type 0, takes no taps), then the fetch
 * mode (view type 1) with the label of the mode now stored.
 */
final class DaydreamSettingsAdapter extends BaseAdapter {
    final FlipboardDreamSettings activity;

    DaydreamSettingsAdapter(FlipboardDreamSettings activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 gives the header string; every other position gives the current fetch mode.
        return position == 0 ? activity.getString(R.string.daydream_header) : activity.fetchMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the header's view type (0) is disabled, so taps on row 0 are ignored and row 1
        // stays tappable.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // A recycled view is reused only for the same view type, so a header view is never
            // handed to the settings row or the other way round.
            View header = convertView != null ? convertView : View.inflate(activity, R.layout.section_list_header, null);
            ((TextView) header.findViewById(R.id.header_title)).setText(R.string.daydream_header);
            return header;
        }
        View row = convertView != null ? convertView : View.inflate(activity, R.layout.settings_row, null);
        ((TextView) row.findViewById(R.id.title)).setText(R.string.daydream_fetch_title);
        ((TextView) row.findViewById(R.id.subtitle)).setText(activity.labelIds[activity.fetchMode.ordinal()]);
        return row;
    }
}
