/*
 * Shows the guide's editions in a single-choice list and lets the user switch between the featured
 * edition and the others. onCreate presets a canceled result and checks the row that matches the
 * intent's flag. A click stores whether the featured edition was chosen and finishes with
 * RESULT_OK. finish is overridden so every exit plays the guide's own animation.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.R;

import java.util.List;

/**
 * Picks the edition of the content guide among those the guide names (FlipboardManager.getGroups:
 * "standard", "featured"), the one the extra "featured_switcher" asks for checked. Picking one
 * makes it the guide's edition, which the guide then loads, and ends with RESULT_OK; going back
 * changes nothing (RESULT_CANCELED).
 */
public class SwitchContentGuideActivity extends FlipboardActivity {
    static final String FEATURED = "featured";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_content_guide);
        // Set first so that leaving by back returns canceled; only a click replaces it.
        setResult(RESULT_CANCELED);
        final List<String> editions = flipboardManager.getGroups();
        boolean featured = getIntent().getBooleanExtra("featured_switcher", false);
        ListView list = (ListView) findViewById(R.id.content_guide_editions);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, editions));
        for (int i = 0; i < editions.size(); i++) {
            // Checks a row when its being "featured" matches the flag: with editions [standard,
            // featured] and the flag false, row 0 is checked and row 1 isn't.
            list.setItemChecked(i, FEATURED.equals(editions.get(i)) == featured);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a boolean is stored, so any edition other than "featured" selects the
                // non-featured guide.
                flipboardManager.setFeaturedEnabled(FEATURED.equals(editions.get(position)));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after super.finish, where the platform applies the exit transition.
        overridePendingTransition(R.anim.content_guide_enter, R.anim.content_guide_exit);
    }
}
