/*
 * Opens a clicked request log row in a ParsedJsonFragment, replacing the fragment container and
 * adding it to the back stack so Back returns to the list.
 */
package flipboard.gui.debug;

import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.io.LogEntry;

import java.util.List;

final class RequestItemClickListener implements AdapterView.OnItemClickListener {
    final RequestLogFragment fragment;
    final List<LogEntry> entries;

    RequestItemClickListener(RequestLogFragment fragment, List<LogEntry> entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the same reversed list the adapter shows, so the clicked row and the
        // entry match.
        LogEntry logEntry = this.entries.get(position);
        ParsedJsonFragment jsonFragment = new ParsedJsonFragment();
        jsonFragment.setEntry(logEntry);
        this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, jsonFragment).addToBackStack("single log entry").commit();
    }
}
