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
import flipboard.model.GroupTemplate;

import java.util.List;

/**
 * The settings screen. For now it holds the one setting the section screen reads: a page
 * template to lay out every page with (forcedTemplate), picked from the app's templates.
 */
public class SettingsActivity extends FlipboardActivity {
    /**
     * The template the section screen builds each page with while a page has enough items for it;
     * null for none.
     */
    public static GroupTemplate forcedTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<GroupTemplate> templates = FlipboardApplication.instance.templates;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.settings_forced_template);
        layout.addView(title);
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(names);
        names.add(getString(R.string.settings_forced_template_none));
        list.setItemChecked(0, forcedTemplate == null);
        for (int i = 0; i < templates.size(); i++) {
            names.add(templates.get(i).name);
            if (templates.get(i) == forcedTemplate) {
                list.setItemChecked(i + 1, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                forcedTemplate = position == 0 ? null : templates.get(position - 1);
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    /**
     * Whether the drawer shows the user's sections as a grid (else as a list) while the
     * "settings_use_grid_for_following" setting is not set.
     */
    public static boolean defaultUseGridForFollowing = true;
}
