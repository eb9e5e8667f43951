package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.personal.FLDrawerLayout;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.model.SectionMetadata;
import flipboard.service.Section2;

import java.util.ArrayList;
import java.util.List;

/**
 * The section screen: the section's pages (SectionFragment) between the left drawer (the user's
 * sections) and the right one (content guide and search). The intent's extras are the fragment's
 * arguments.
 */
public class SectionTabletActivity extends FlipboardActivity {
    private static final String SECTION_FRAGMENT_TAG = "section";

    FLDrawerLayout drawerLayout;
    SectionFragment sectionFragment;
    private DrawerCallback drawerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_tablet);
        drawerLayout = (FLDrawerLayout) findViewById(R.id.drawer_layout);
        sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag(SECTION_FRAGMENT_TAG);
        if (sectionFragment == null) {
            sectionFragment = new SectionFragment();
            Bundle arguments = getIntent().getExtras();
            sectionFragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.section_container, sectionFragment, SECTION_FRAGMENT_TAG).commit();
        }
        sectionFragment.setDrawerLayout(drawerLayout);
    }

    /**
     * The volume keys flip the pages.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return sectionFragment.onVolumeKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * The detail screens are started from this activity, so their results come here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sectionFragment.onActivityResult(requestCode, resultCode, data);
    }

    // The onClick handlers of the section page's layouts.

    public void onBackToTopClicked(View view) {
        sectionFragment.onBackToTopClicked(view);
    }

    public void onLeftScrubberLabelClicked(View view) {
        sectionFragment.onLeftScrubberLabelClicked(view);
    }

    public void onRightScrubberLabelClicked(View view) {
        sectionFragment.onRightScrubberLabelClicked(view);
    }

    public void onSubsectionClicked(View view) {
        sectionFragment.onSubsectionClicked(view);
    }

    public void onAttributionClicked(View view) {
        sectionFragment.onAttributionClicked(view);
    }

    public void onPageboxClick(View view) {
        sectionFragment.onPageboxClick(view);
    }

    /**
     * The item views register for context menus with this activity: a long press on one shows the
     * section's item menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        sectionFragment.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * The menu of the section page's action bar (FLActionBar hands its taps to the activity).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
            return true;
        }
        return sectionFragment.handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    public DrawerCallback getDrawerCallback() {
        return drawerCallback;
    }

    /**
     * The pages changed: a saved state handed to the fragment no longer fits them.
     */
    public void clearSectionState() {
        sectionFragment.setPendingState(null);
    }

    /**
     * The item leaves the section (e.g. it was reported): the section keeps its other items, and
     * the screen starts anew, its pages built without it.
     */
    public void removeItem(FeedItem item) {
        Section2 section = sectionFragment.getSection();
        List<FeedItem> items = new ArrayList<>(section.getAllItems());
        if (items.remove(item)) {
            section.setItems(items);
            section.save();
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * The section's metadata changed (e.g. its title): the pages show it.
     */
    public void updateMetadata(SectionMetadata metadata) {
        sectionFragment.refreshPageViews();
    }
}
