/*
 * Builds the settings screen in code as a vertical LinearLayout of rows. Each row reads its
 * current value when it is made and writes back from a listener as soon as the user changes it,
 * with no save step. Check boxes go through checkBox, the two choice rows open a ConfirmDialog and
 * store the value at the picked index, and link rows start GenericFragmentActivity. The debug-only
 * template list writes only the static forcedTemplate, which is never put in preferences, so it
 * lasts only as long as the process.
 */
package flipboard.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.io.NetworkManager;
import flipboard.model.GroupTemplate;
import flipboard.util.AndroidUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The settings screen: the settings the app reads, each stored in its preference as it is
 * changed, and the services screen. In debug mode (FlipboardManager.developerMode) also the
 * request log and a page template to lay out every page with (forcedTemplate).
 * <ul>
 * <li>settings_use_grid_for_following: the left drawer shows the user's sections as a list (else
 * as a grid).</li>
 * <li>font_size: the text size of web pages, in percent.</li>
 * <li>enable_topic_tags (in the preferences file "flipboard_settings", where items read it):
 * items show a topic tag.</li>
 * <li>always_show_overflow: action bars always have the menu button.</li>
 * <li>show_status_updates: sections show status items.</li>
 * <li>mobile_data (NetworkManager.setMobileDataSetting): over mobile data the app goes online
 * always, only when the user refreshes, or never.</li>
 * </ul>
 */
public class SettingsActivity extends FlipboardActivity {
    /**
     * Whether the left drawer shows the user's sections as a list until the user picks.
     */
    public static final boolean defaultUseGridForFollowing = false;

    /**
     * The template the section screen builds each page with while a page has enough items for it;
     * null for none.
     */
    public static GroupTemplate forcedTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's preferences, used by all the check boxes but the topic tag one and by the font
        // size row.
        final SharedPreferences prefs = flipboardManager.prefs;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(checkBox(prefs, "settings_use_grid_for_following", defaultUseGridForFollowing, R.string.settings_use_grid_for_following));
        addFontSize(layout, prefs);
        // This box alone uses the flipboard_settings file, so moving it to prefs would hide its
        // changes from the items that read it there.
        layout.addView(checkBox(getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE), "enable_topic_tags", false, R.string.settings_enable_topic_tags));
        layout.addView(checkBox(prefs, "always_show_overflow", false, R.string.settings_always_show_overflow));
        layout.addView(checkBox(prefs, "show_status_updates", true, R.string.settings_show_status_updates));
        addMobileData(layout);
        addLink(layout, R.string.settings_services, 2);
        // Debug rows are added only when the screen is created, so turning developer mode on shows
        // them the next time the screen opens.
        if (flipboardManager.developerMode) {
            addLink(layout, R.string.settings_request_log, 3);
            addForcedTemplate(layout);
        }
        setContentView(layout);
    }

    /**
     * A check box for the boolean preference key, stored as it is ticked.
     */
    private CheckBox checkBox(final SharedPreferences prefs, final String key, boolean defaultValue, int label) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        // The default holds only while the key has never been written; after the first tick the
        // stored value wins.
        box.setChecked(prefs.getBoolean(key, defaultValue));
        // The listener is set after setChecked, so building the box writes nothing to the
        // preferences.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AndroidUtil.apply(prefs.edit().putBoolean(key, checked));
            }
        });
        return box;
    }

    /**
     * The web text size: a row showing the size picked, which opens the sizes to pick from.
     */
    private void addFontSize(LinearLayout layout, final SharedPreferences prefs) {
        // labels and values are parallel arrays: the label at an index names the size at the same
        // index, so both must keep the same length and order, and fontSizeIndex also needs values
        // in ascending order.
        final String[] labels = getResources().getStringArray(R.array.font_size_labels);
        final int[] values = getResources().getIntArray(R.array.font_size_values);
        final View row = View.inflate(this, R.layout.settings_row, null);
        ((TextView) row.findViewById(R.id.title)).setText(R.string.settings_font_size);
        final TextView value = (TextView) row.findViewById(R.id.subtitle);
        // 100 is the size used while none is stored; the row shows the label of the largest value
        // not above it.
        value.setText(labels[fontSizeIndex(values, prefs.getInt("font_size", 100))]);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleRes(R.string.settings_font_size);
                // The preference is read again at each click rather than kept from build time, so
                // the dialog checks what was last picked.
                dialog.setItems(labels, fontSizeIndex(values, prefs.getInt("font_size", 100)));
                dialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onItemClicked(DialogFragment dialog, int position) {
                        // The size value is stored, not the label or the index.
                        AndroidUtil.apply(prefs.edit().putInt("font_size", values[position]));
                        value.setText(labels[position]);
                    }
                });
                dialog.show(getSupportFragmentManager(), "font_size");
            }
        });
        layout.addView(row);
    }

    /**
     * The use of mobile data: a row showing the use picked, which opens the uses to pick from.
     */
    private void addMobileData(LinearLayout layout) {
        final String[] labels = getResources().getStringArray(R.array.mobile_data_labels);
        // Wrapped in a List so indexOf can map the stored setting string back to its row; it is
        // parallel to labels like the font size arrays.
        final List<String> values = Arrays.asList(getResources().getStringArray(R.array.mobile_data_values));
        final View row = View.inflate(this, R.layout.settings_row, null);
        ((TextView) row.findViewById(R.id.title)).setText(R.string.settings_mobile_data);
        final TextView value = (TextView) row.findViewById(R.id.subtitle);
        // The current setting comes from NetworkManager, not from prefs, so the row shows whatever
        // that class holds.
        value.setText(labels[values.indexOf(NetworkManager.instance.getMobileDataSetting())]);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleRes(R.string.settings_mobile_data);
                dialog.setItems(labels, values.indexOf(NetworkManager.instance.getMobileDataSetting()));
                dialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onItemClicked(DialogFragment dialog, int position) {
                        // Stored through NetworkManager, which keeps the setting, instead of
                        // through the preferences here.
                        NetworkManager.instance.setMobileDataSetting(values.get(position));
                        value.setText(labels[position]);
                    }
                });
                dialog.show(getSupportFragmentManager(), "mobile_data");
            }
        });
        layout.addView(row);
    }

    /**
     * The index of the size among the values; a size that isn't one of them counts as the one
     * just below it (the smallest for smaller ones).
     */
    static int fontSizeIndex(int[] values, int size) {
        // Worked through with values {80, 100, 120, 150}: size 110 matches 80 and 100 and returns
        // 1; size 200 returns 3; size 50 matches nothing and keeps 0. An empty array also returns
        // 0.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            // The last match is kept, not the first, so with ascending values the largest one not
            // above size wins.
            if (values[i] <= size) {
                index = i;
            }
        }
        return index;
    }

    /**
     * A row that opens a screen of GenericFragmentActivity: fragmentType 2 the services, 3 the
     * request log.
     */
    private void addLink(LinearLayout layout, final int label, final int fragmentType) {
        View row = View.inflate(this, R.layout.settings_row, null);
        ((TextView) row.findViewById(R.id.title)).setText(label);
        // Links carry no current value, so the subtitle is hidden and takes no space.
        row.findViewById(R.id.subtitle).setVisibility(View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's text goes along with the fragment type to GenericFragmentActivity.
                startActivity(GenericFragmentActivity.createIntent(SettingsActivity.this, getString(label), fragmentType));
            }
        });
        layout.addView(row);
    }

    private void addForcedTemplate(LinearLayout layout) {
        // The list shows the templates the application holds when the screen is built.
        final List<GroupTemplate> templates = FlipboardApplication.instance.templates;
        TextView title = new TextView(this);
        title.setText(R.string.settings_forced_template);
        layout.addView(title);
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(names);
        // Row 0 is the none choice, so template i sits at row i + 1; the click handler undoes that
        // shift with position - 1.
        names.add(getString(R.string.settings_forced_template_none));
        list.setItemChecked(0, forcedTemplate == null);
        for (int i = 0; i < templates.size(); i++) {
            names.add(templates.get(i).name);
            // Compared by identity, so a row is checked only if forcedTemplate is the very object
            // in the application's list.
            if (templates.get(i) == forcedTemplate) {
                list.setItemChecked(i + 1, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the static field changes; nothing is written to preferences, so the pick is
                // gone when the process ends.
                forcedTemplate = position == 0 ? null : templates.get(position - 1);
            }
        });
        // Height 0 with weight 1 makes the list take the room left below the other rows, so it
        // scrolls within that room.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
