/*
 * Daydream settings screen that lists rows through DaydreamSettingsAdapter and lets the user pick
 * how items are fetched. Tapping a row whose view type is not 0 opens a single-choice dialog of
 * three labels, with the current mode checked; FetchModeDialogListener handles the choice.
 * getFetchMode reads the stored mode name from prefs and defaults to WIFI_ONLY.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLTextView2;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.UsageCategory;
import flipboard.service.FlipboardManager;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Order must follow DaydreamFetchMode ordinals, because the mode's ordinal picks the checked
     * label in the dialog.
     */
    final int[] labelIds = FlipboardManager.useAlternateLabels
            ? new int[] { R.string.daydreamOptionFirstAlternate, R.string.daydreamOptionSecond, R.string.daydreamOptionThird }
            : new int[] { R.string.daydreamOptionFirst, R.string.daydreamOptionSecond, R.string.daydreamOptionThird };

    DaydreamSettingsAdapter adapter;
    DaydreamFetchMode fetchMode;

    public static DaydreamFetchMode getFetchMode() {
        // valueOf throws IllegalArgumentException if the stored string names no constant.
        return DaydreamFetchMode.valueOf(FlipboardManager.instance.prefs.getString("daydream_fetch_items", DaydreamFetchMode.WIFI_ONLY.name()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fetchMode = getFetchMode();

        setContentView(R.layout.daydream_settings);

        FLActionBar actionBar = (FLActionBar) findViewById(R.id.action_bar);
        actionBar.addBackButton(true, true);

        FLTextView2 titleView = (FLTextView2) findViewById(R.id.daydreamTitle);
        titleView.setText(getText(R.string.daydreamSettingsTitle));

        ListView listView = (ListView) findViewById(R.id.daydreamList);
        adapter = new DaydreamSettingsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Logs the system_settings usage only when the screen was opened from outside the app.
        if (!openedFromApp) {
            FlipboardManager.instance.logUsage(UsageCategory.system_settings);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Does nothing in read-only mode or for rows of view type 0.
        if (!FlipboardManager.readOnly && adapter.getItemViewType(position) != 0) {
            ConfirmDialog dialog = new ConfirmDialog();
            String[] options = new String[labelIds.length];
            for (int j = 0; j < options.length; j++) {
                options[j] = getResources().getString(labelIds[j]);
            }
            dialog.setItems(options, fetchMode.ordinal());
            dialog.setListener(new FetchModeDialogListener(this));
            dialog.show(getSupportFragmentManager(), "daydream_update");
        }
    }
}
