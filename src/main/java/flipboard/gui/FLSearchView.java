/*
 * A vertical layout inflated from search_view_content holds a query field and a list fed by the
 * inner ResultAdapter. The editor action handler sends the field's text to search. search either
 * restores the given rows or asks FlipboardManager for matching sections and then, on the main
 * thread, replaces the rows with a header, the targets and a footer. shownQuery is set only when
 * results arrive, and it decides both whether setItems may replace the rows and which usage source
 * open reports. Each tile's click calls open, which finds or creates the section and opens it.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.SearchResultFooter;
import flipboard.model.SearchResultHeader;
import flipboard.model.SearchResultItem;
import flipboard.model.TocTile;
import flipboard.model.TocTilePair;
import flipboard.model.TocTileTriple;
import flipboard.model.UsageSectionPage;
import flipboard.model.UsageSource;
import flipboard.model.UsageTarget;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.DateUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A search field over a list of sections to open. Without a query the list shows the items it
 * was given (setItems: the content guide's headers and tiles); a query sent from the field asks the
 * server for the sections that match it, which the list then shows; an empty query searches
 * nothing and shows the given items again. A tile opens its section: in the section screen, in
 * place of the section shown; elsewhere in a new section screen, and this screen ends.
 */
public class FLSearchView extends LinearLayout implements TextView.OnEditorActionListener {
    static final Log log = Log.getLog("search");

    final EditText queryField;
    final ListView resultList;
    final ResultAdapter adapter = new ResultAdapter();
    /**
     * Kept even while results are shown, so a blank query can restore these rows.
     */
    private List<SearchResultItem> givenItems = new ArrayList<>();
    /**
     * The query whose results are shown, or null while the given items are.
     */
    String shownQuery;
    /**
     * Null unless setOriginSectionId is called; while it is null, open passes no origin.
     */
    private String originSectionId;

    public FLSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates the children into this layout, so search_view_content must contain views with
        // these ids.
        inflate(context, R.layout.search_view_content, this);
        queryField = (EditText) findViewById(R.id.search_query);
        resultList = (ListView) findViewById(R.id.search_results);
        resultList.setAdapter(adapter);
        queryField.setOnEditorActionListener(this);
    }

    /**
     * The list's rows while no query is given.
     */
    public void setItems(List<SearchResultItem> items) {
        givenItems = items;
        // While query results are shown, new items are only stored; they appear once a blank query
        // is searched.
        if (shownQuery == null) {
            adapter.setRows(items);
        }
    }

    /**
     * The rows the list shows now.
     */
    public List<SearchResultItem> getShownItems() {
        // Returns the adapter's own copy, not the list passed to setItems or the one built by
        // search.
        return adapter.rows;
    }

    /**
     * The section the search was started from, told to the section a result opens.
     */
    public void setOriginSectionId(String sectionId) {
        originSectionId = sectionId;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Accepts the keyboard's search or done action, or the release of an Enter key. Returning
        // true marks the action as handled; any other action returns false and gets the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            search(view.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Shows the sections that match the query, once the server answers; an empty query shows the
     * given items.
     */
    public void search(final String query) {
        // A query that DateUtil.isBlank accepts goes back to the given items at once, with no
        // request; shownQuery set to null marks that the given items are shown.
        if (DateUtil.isBlank(query)) {
            shownQuery = null;
            adapter.setRows(givenItems);
            return;
        }
        // The trimmed query is what is sent, logged and later stored as shownQuery.
        final String trimmed = query.trim();
        FlipboardManager.instance.searchSections(trimmed, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject reply) {
                final UsageSectionPage page;
                try {
                    // The reply object is written back to bytes and parsed again as a
                    // UsageSectionPage. An IOException here is handled like a failed request.
                    page = new JsonParser(ItemArchiveWriter.toBytes(reply)).parse(UsageSectionPage.class);
                } catch (IOException e) {
                    onFailure(e.toString());
                    return;
                }
                // Rows and shownQuery are changed together on the main thread, where the list view
                // reads the adapter, so the shown list and the source reported by open agree.
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        List<SearchResultItem> rows = new ArrayList<>();
                        // The page's title becomes the header, the targets follow in the order the
                        // reply gives them, then the footer; even an empty result shows a header
                        // and a footer.
                        rows.add(new SearchResultHeader(page.title, null));
                        if (page.targets != null) {
                            rows.addAll(page.targets);
                        }
                        rows.add(new SearchResultFooter());
                        shownQuery = trimmed;
                        adapter.setRows(rows);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // A failure only logs. The rows shown before stay, and shownQuery keeps its value.
                log.warning("search for %s failed: %s", trimmed, message);
            }
        });
    }

    /**
     * Opens the target's section: the user's own, or else one the user keeps while it is shown
     * (a pending section).
     */
    void open(UsageTarget target) {
        User user = FlipboardManager.instance.getUser();
        Section2 section = user.findSection(target.remoteId);
        if (section == null) {
            section = new Section2(target);
            user.addPendingSection(section);
        }
        // The source is search while query results are shown and content_guide while the given
        // items are.
        String source = (shownQuery != null ? UsageSource.search : UsageSource.content_guide).toString();
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) getContext();
        if (activity instanceof SectionTabletActivity) {
            ((SectionTabletActivity) activity).openSection(section, source);
        } else {
            // The source, and the origin section when one was set, go to the new screen as launch
            // arguments under these keys.
            Bundle args = new Bundle();
            args.putString("source", source);
            if (originSectionId != null) {
                args.putString("originSectionIdentifier", originSectionId);
            }
            activity.startActivity(section.getLaunchIntent(activity, args));
            // This screen is finished after the launch, so it is removed from the back stack and
            // Back from the section does not return to it.
            activity.finish();
        }
    }

    /**
     * The rows: headers, the footer, and sections, shown as tiles; a row holds two tiles for a
     * TocTilePair, three for a TocTileTriple.
     */
    final class ResultAdapter extends BaseAdapter {
        List<SearchResultItem> rows = new ArrayList<>();

        void setRows(List<SearchResultItem> rows) {
            // Copies the list, so later changes to the caller's list, such as givenItems, do not
            // reach the adapter without another setRows.
            this.rows = new ArrayList<>(rows);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay one more than the largest value getItemViewType returns (2), as the list
            // view keeps recycled views per type number.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Each type number only gets back views built for it as convertView, which lets
            // getView cast convertView without checks.
            switch (rows.get(position).getType()) {
                case SearchResultItem.TYPE_HEADER:
                    return 0;
                case SearchResultItem.TYPE_FOOTER:
                    return 1;
                default:
                    return 2;
            }
        }

        /**
         * Only the tiles in a row take taps, not the row.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultItem row = rows.get(position);
            Context context = getContext();
            switch (getItemViewType(position)) {
                case 0: {
                    TextView header = convertView != null ? (TextView) convertView : (TextView) inflate(context, R.layout.search_result_header, null);
                    header.setText(((SearchResultHeader) row).title);
                    return header;
                }
                case 1:
                    return convertView != null ? convertView : inflate(context, R.layout.search_result_footer, null);
                default: {
                    LinearLayout tiles = convertView != null ? (LinearLayout) convertView : new LinearLayout(context);
                    // A recycled row still holds the tiles of an earlier row, so they are all
                    // removed and rebuilt each time.
                    tiles.removeAllViews();
                    // Every row that is neither a header nor a footer must be a UsageTarget, or
                    // this cast throws.
                    UsageTarget target = (UsageTarget) row;
                    List<UsageTarget> shown = new ArrayList<>();
                    shown.add(target);
                    // The row's height resource grows with the tile count: one tile, a pair or a
                    // triple. A TocTileTriple is also a TocTilePair, so the triple check sits
                    // inside the pair check.
                    int height = R.dimen.search_tile_height;
                    if (target.tile instanceof TocTilePair) {
                        TocTilePair pair = (TocTilePair) target.tile;
                        // addOwner skips a missing tile or owner, so a pair without a second owner
                        // shows one tile at the pair's height.
                        addOwner(shown, pair.second);
                        height = R.dimen.search_tile_pair_height;
                        if (pair instanceof TocTileTriple) {
                            addOwner(shown, ((TocTileTriple) pair).third);
                            height = R.dimen.search_tile_triple_height;
                        }
                    }
                    int tileHeight = getResources().getDimensionPixelSize(height);
                    for (UsageTarget owner : shown) {
                        // A width of 0 with weight 1 splits the row equally: two tiles get half
                        // each, three get a third each. LayoutParams here is LinearLayout's,
                        // inherited by this view.
                        tiles.addView(makeTile(owner), new LayoutParams(0, tileHeight, 1));
                    }
                    return tiles;
                }
            }
        }

        private void addOwner(List<UsageTarget> shown, TocTile tile) {
            if (tile != null && tile.owner != null) {
                shown.add(tile.owner);
            }
        }

        private View makeTile(final UsageTarget target) {
            // Each call inflates a new tile, so tiles are never reused between rows. Each tile's
            // image starts its own load, and a cached picture is shown at once.
            View tile = inflate(getContext(), R.layout.search_result_tile, null);
            ((TextView) tile.findViewById(R.id.search_tile_title)).setText(target.title);
            FLImageView image = (FLImageView) tile.findViewById(R.id.search_tile_image);
            image.setImage(target.getImageUrl());
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is captured per tile, so a pair's second tile opens its own
                    // owner, not the row's target.
                    open(target);
                }
            });
            return tile;
        }
    }
}
