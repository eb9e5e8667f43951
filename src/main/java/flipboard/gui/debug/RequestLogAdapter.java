/*
 * Adapts a list of network log entries to list rows showing each URL and formatted start time;
 * rows are recycled, with a RequestLogViewHolder stored as the view tag.
 */
package flipboard.gui.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.io.LogEntry;
import flipboard.util.DateUtil;

import java.util.List;

final class RequestLogAdapter extends BaseAdapter {
    final RequestLogFragment fragment;
    final List<LogEntry> entries;

    RequestLogAdapter(RequestLogFragment fragment, List<LogEntry> entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    private LogEntry getEntry(int position) {
        return this.entries.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when a new entries list is shown.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RequestLogViewHolder holder;
        // A fresh row is inflated and its two labels are found once and cached in the holder; the
        // detail label is made visible here.
        if (convertView == null) {
            view = View.inflate(this.fragment.getActivity(), R.layout.request_log_item, null);
            holder = new RequestLogViewHolder();
            view.setTag(holder);
            holder.titleView = (FLLabelTextView) view.findViewById(R.id.request_log_title);
            holder.titleView.initLabel();
            holder.detailView = (FLLabelTextView) view.findViewById(R.id.request_log_detail);
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            view = convertView;
            holder = (RequestLogViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps a previous entry's data.
        LogEntry entry = getEntry(position);
        holder.titleView.setText(entry.url);
        holder.detailView.setText(DateUtil.formatTime(this.fragment.getActivity(), entry.startTime));
        return view;
    }
}
