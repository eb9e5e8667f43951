/*
 * Offers the entries of PROMINENCES as a single-choice list and checks the one that matches the
 * section's current override. A click writes the pick straight into the section's info and closes
 * the screen. getDensityLabel gives other screens the label of the same override, looking the
 * section up through the current user on each call.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

/**
 * Picks how prominent the items of the section named by the extra "sid" are laid out (its
 * prominence override, shown as a text size), until the section's info comes anew from the server.
 * Ends with RESULT_OK when one was picked; the section screen opens the section again when the
 * override changed.
 */
public class SettingsDensityActivity extends FlipboardActivity {
    /**
     * The overrides to pick from; null is the section's own.
     */
    static final String[] PROMINENCES = {null, "low", "medium", "high"};
    /**
     * Parallel to PROMINENCES: the label at an index names the override at the same index, so the
     * two must keep the same length and order.
     */
    static final int[] LABELS = {R.string.density_default, R.string.density_low, R.string.density_medium, R.string.density_high};

    /**
     * Null when the user has no section with the sid; the list still shows, but a pick then
     * changes nothing.
     */
    Section2 section;

    /**
     * The label of the section's prominence override (the override itself when it is none of
     * PROMINENCES); without one, the default's label if withDefault is set, else null.
     */
    public static String getDensityLabel(String sectionId, boolean withDefault) {
        // A section that isn't found is treated like one without an override.
        Section2 section = FlipboardManager.instance.getUser().findSection(sectionId);
        String prominence = section != null ? section.getProminenceOverride() : null;
        if (prominence == null) {
            return withDefault ? FlipboardApplication.instance.getString(LABELS[0]) : null;
        }
        // Starts at 1 because entry 0 is null and would fail on equals; the null case was handled
        // above.
        for (int i = 1; i < PROMINENCES.length; i++) {
            if (PROMINENCES[i].equals(prominence)) {
                return FlipboardApplication.instance.getString(LABELS[i]);
            }
        }
        // An override outside PROMINENCES is shown as its raw string rather than hidden.
        return prominence;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = flipboardManager.getUser().findSection(getIntent().getStringExtra("sid"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.density_title);
        layout.addView(title);
        ArrayAdapter<String> labels = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(labels);
        String current = section != null ? section.getProminenceOverride() : null;
        for (int i = 0; i < PROMINENCES.length; i++) {
            labels.add(getString(LABELS[i]));
            // A null-safe match: with no override, entry 0 (the section's own) is checked; an
            // unknown override checks no row.
            if (current == null ? PROMINENCES[i] == null : current.equals(PROMINENCES[i])) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with PROMINENCES because the labels were added in the same
                // order.
                pick(PROMINENCES[position]);
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    void pick(String prominence) {
        if (section != null) {
            // Written into the section's info in memory only; nothing here saves it or sends it
            // anywhere.
            section.getSectionInfo().prominenceOverride = prominence;
        }
        // RESULT_OK comes even when the same value is picked again or there is no section, so the
        // caller has to compare to tell whether anything changed.
        setResult(RESULT_OK);
        finish();
    }
}
