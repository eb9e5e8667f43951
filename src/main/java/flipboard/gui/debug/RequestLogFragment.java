/*
 * Debug screen listing logged network requests newest first; it starts with the active records,
 * and two action bar items switch between active and spare records by calling showEntries again.
 */
package flipboard.gui.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.ActionBarBuilder;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.LogEntry;
import flipboard.io.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RequestLogFragment extends BaseFragment {
    private ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.listView = (ListView) View.inflate(inflater.getContext(), R.layout.request_log_list, null);
        // listView must be assigned before showEntries, which sets its adapter.
        showEntries(NetworkManager.instance.activeRecords);
        return this.listView;
    }

    final void showEntries(List<LogEntry> entryList) {
        // Copies before reversing, so the source list's order is untouched and later changes to it
        // don't reach the adapter; e.g. [a, b, c] is shown as c, b, a.
        List<LogEntry> entries = new ArrayList<>(entryList);
        Collections.reverse(entries);
        RequestLogAdapter adapter = new RequestLogAdapter(this, entries);
        this.listView.setAdapter(adapter);
        // The click listener gets the same reversed list as the adapter, so each position maps to
        // the same entry.
        this.listView.setOnItemClickListener(new RequestItemClickListener(this, entries));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Without an activity no menu items are added.
        if (activity != null) {
            FLActionBar actionBar = activity.getFlipboardActionBar();
            ActionBarBuilder menuBuilder = actionBar.getMenu();
            // Adds to the existing action bar menu if there is one, else builds a new one.
            if (menuBuilder == null) {
                menuBuilder = new ActionBarBuilder(activity);
            }
            menuBuilder.add("Show Acme api requests").setOnMenuItemClickListener(
                    new ShowApiRequestsMenuListener(this));
            menuBuilder.add("Show other requests").setOnMenuItemClickListener(
                    new ShowOtherRequestsMenuListener(this));
            actionBar.setMenu(menuBuilder);
        }
    }
}
