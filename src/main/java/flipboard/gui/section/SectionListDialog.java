/*
 * A full-screen dialog that lists the items of one feed item, a page at a time. setSection resets
 * the list and starts the first fetch, and loadNextPage asks FlipboardManager for the next page,
 * guarded by hasMore and loading. SectionFetchListener feeds the results back, and
 * SectionScrollListener calls loadNextPage again when the footer row scrolls into view. The title
 * shows the item's share count.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView2;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.ActionBarHost;
import flipboard.model.FeedItem;
import flipboard.model.UsageItem;
import flipboard.service.FetchCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.StringUtil;

import java.util.ArrayList;

public final class SectionListDialog extends ActionBarHost {
    /**
     * Loaded items in fetch order; setSection creates the list, and it is null before that.
     */
    ArrayList<UsageItem> items;
    FeedItem section;
    SectionItemAdapter adapter;
    private FetchCallback fetchListener = new SectionFetchListener(this);
    private AbsListView.OnScrollListener scrollListener = new SectionScrollListener(this);
    /**
     * True while more pages may exist; it also decides whether the adapter shows the footer row.
     */
    boolean hasMore;
    /**
     * The token passed with the next fetch; setSection resets it to null before the first request.
     */
    String nextPageToken;
    View footerView;
    /**
     * Set while a fetch is in flight so that scroll events do not start a second one;
     * SectionFetchResultRunnable clears it.
     */
    boolean loading;

    public final void setSection(FeedItem section) {
        this.section = section;
        this.items = new ArrayList<UsageItem>();
        hasMore = true;
        nextPageToken = null;
        // The adapter exists only once the view has been created, so before that there is nothing
        // to refresh.
        if (adapter != null) adapter.notifyDataSetChanged();
        loading = false;
        loadNextPage();
    }

    public final void loadNextPage() {
        if (hasMore && !loading) {
            loading = true;
            FlipboardManager.instance.fetchSectionItems(section, nextPageToken, fetchListener);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setSection must have run before this, because section's share count is read below
        // without a null check.
        View v = View.inflate(inflater.getContext(), R.layout.fragment_section_items, null);
        FLActionBar actionBar = (FLActionBar) v.findViewById(R.id.action_bar);
        actionBar.addBackButton(true, false);

        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            actionBar.attach(activity, this);
        }

        FLTextView2 title = (FLTextView2) actionBar.findViewById(R.id.action_bar_title);
        footerView = View.inflate(inflater.getContext(), R.layout.section_item_footer, null);
        footerView.findViewById(R.id.section_item_loading).setVisibility(View.GONE);
        // Missing counts count as 0.
        int count = section.socialCounts != null ? section.socialCounts.shares : 0;
        // Exactly one share picks the singular string; 0 or 2 picks the plural.
        String countString = (count == 1 ? getResources().getString(R.string.a_user_single) :
                getResources().getString(R.string.a_user_plural));
        title.setText(StringUtil.format(countString, count));

        ListView listView = (ListView) v.findViewById(R.id.list);
        adapter = new SectionItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.fetchListener = null;
        this.scrollListener = null;
    }

    @Override
    public final boolean onBackPressed() {
        // Returning true reports the back press as handled.
        this.dismiss();
        return true;
    }
}
