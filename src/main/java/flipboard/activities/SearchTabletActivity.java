/*
 * Search screen with one FLSearchView from the search_tablet layout. The view is given the origin
 * section id from the intent, which is null if the extra is missing.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.FLSearchView;

/**
 * The search screen of tablets (the section menu's search): a search field whose query finds the
 * server's sections; a result opens its section, told which section the search was started from
 * (the extra "extra_origin_section_id").
 */
public class SearchTabletActivity extends FlipboardActivity {
    FLSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tablet);
        searchView = (FLSearchView) findViewById(R.id.search_view);
        searchView.setOriginSectionId(getIntent().getStringExtra("extra_origin_section_id"));
    }
}
