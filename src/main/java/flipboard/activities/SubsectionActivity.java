/*
 * Builds a single-choice list in code, fetches the subsections from the server for the service and
 * section given in the intent, and returns the one the user picks to the caller. onCreate sets up
 * the views and then starts load. On success, load's callback may run off the main thread, so it
 * posts the parsed list to show. show refills subsections and the titles adapter in the same
 * order, so a row's position indexes its map. A click passes that map to pick, which sets the
 * result and finishes.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the subsections of the service EXTRA_SERVICE, from the server, with the section
 * EXTRA_SECTION_ID checked. Picking one ends with RESULT_OK and its id in "sid" and its group's in
 * "extra_section_group_id".
 */
public class SubsectionActivity extends FlipboardActivity {
    public static final String EXTRA_SERVICE = "extra_service";
    public static final String EXTRA_SECTION_ID = "extra_section_id";

    /**
     * The subsections as the server lists them: remoteId, title, sectionGroupId, selected.
     */
    final List<Map<String, Object>> subsections = new ArrayList<>();
    /**
     * Row titles, kept index-aligned with subsections; show fills both together.
     */
    ArrayAdapter<String> titles;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.subsections_title);
        layout.addView(title);
        titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(titles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes subsections because show adds one title per map, in order;
                // until a load succeeds there are no rows to click.
                pick(subsections.get(position));
            }
        });
        layout.addView(list);
        setContentView(layout);
        // Called last, once titles and list exist, because show writes to both.
        load();
    }

    void load() {
        // Both extras are URI-encoded so that characters such as '&' or spaces in an id stay
        // inside their query parameter.
        String call = "subsections?service=" + Uri.encode(getIntent().getStringExtra(EXTRA_SERVICE))
                + "&sectionid=" + Uri.encode(getIntent().getStringExtra(EXTRA_SECTION_ID));
        flipboardManager.getFlap().call(call, null, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(JsonObject result) {
                // Unchecked cast: the entries are taken as maps holding the fields named in
                // subsections' comment, without checking.
                final List<Map<String, Object>> loaded = (List<Map<String, Object>>) result.get("subsections");
                // The callback's thread isn't assumed, so the adapter and ListView are touched
                // only on the main thread.
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        show(loaded);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // Shows a generic message rather than the server's; Dialogs posts to the main
                // thread itself, and the list stays empty.
                Dialogs.showMessage(SubsectionActivity.this, getString(R.string.requestFailedMessage));
            }
        });
    }

    void show(List<Map<String, Object>> loaded) {
        // Clearing first makes a repeated load replace the rows rather than append to them.
        subsections.clear();
        subsections.addAll(loaded);
        titles.clear();
        for (int i = 0; i < subsections.size(); i++) {
            titles.add((String) subsections.get(i).get("title"));
            // Boolean.TRUE.equals treats a missing or non-Boolean "selected" as unchecked; with
            // single choice, a later selected entry replaces an earlier check.
            if (Boolean.TRUE.equals(subsections.get(i).get("selected"))) {
                list.setItemChecked(i, true);
            }
        }
    }

    void pick(Map<String, Object> subsection) {
        Intent result = new Intent();
        // The casts expect strings; a field missing from the map puts a null extra.
        result.putExtra("sid", (String) subsection.get("remoteId"));
        result.putExtra("extra_section_group_id", (String) subsection.get("sectionGroupId"));
        setResult(RESULT_OK, result);
        finish();
    }
}
