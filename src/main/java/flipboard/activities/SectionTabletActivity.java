/*
 * Section screen that hosts a SectionFragment between two drawers. It adds the fragments only when
 * the fragment manager has not restored them, and gives the fragment the drawer layout. It passes
 * layout clicks, volume keys, context menus, menu items and activity results to that fragment. A
 * user observer rebuilds the left drawer's pager when magazines change; the observer is registered
 * in onCreate and removed in onDestroy. openSection and removeItem replace the content, the first
 * by swapping the fragment and the second by restarting the activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.discovery.RightDrawerDiscoveryFragment;
import flipboard.gui.personal.FLDrawerLayout;
import flipboard.gui.personal.LeftDrawerPersonalFragment;
import flipboard.gui.personal.PersonalListFragment;
import flipboard.gui.personal.PersonalPagerAdapter;
import flipboard.gui.personal.TabStripStatic;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.model.SectionMetadata;
import flipboard.service.FlipboardEvent;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The section screen: the section's pages (SectionFragment) between the left drawer (the user's
 * sections) and the right one (content guide and search). The intent's extras are the fragment's
 * arguments; the fragment hears the audio player (registerAudioListener).
 */
public class SectionTabletActivity extends FlipboardActivity {
    private static final String SECTION_FRAGMENT_TAG = "section";
    private static final String PROFILE_FRAGMENT_TAG = "drawer_profile";
    private static final String GUIDE_FRAGMENT_TAG = "drawer_guide";

    /**
     * The drawer root from the section_tablet layout; each SectionFragment gets it, and the back
     * key and openSection close drawers through it.
     */
    FLDrawerLayout drawerLayout;
    /**
     * Always the fragment being shown; openSection replaces it, and every delegating method goes
     * to the current one.
     */
    SectionFragment sectionFragment;
    /**
     * Set from outside through setDrawerCallback and told about refreshes; null until something
     * sets it.
     */
    private DrawerCallback drawerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_tablet);
        drawerLayout = (FLDrawerLayout) findViewById(R.id.drawer_layout);
        // After a recreation the fragment manager has already restored the fragment under its tag,
        // so a new one is made only when none is found.
        sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag(SECTION_FRAGMENT_TAG);
        if (sectionFragment == null) {
            sectionFragment = new SectionFragment();
            Bundle arguments = getIntent().getExtras();
            // The intent's extras become the fragment's arguments; with no extras an empty bundle
            // is used, so the arguments are never null.
            sectionFragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.section_container, sectionFragment, SECTION_FRAGMENT_TAG).commit();
        }
        // Runs for both a new and a restored fragment, since the drawer layout is a new view after
        // each recreation.
        sectionFragment.setDrawerLayout(drawerLayout);
        // Both drawer fragments are added in one transaction, so checking the profile tag is
        // enough to find out whether the guide is there too.
        if (getSupportFragmentManager().findFragmentByTag(PROFILE_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_drawer_profile, new LeftDrawerPersonalFragment(), PROFILE_FRAGMENT_TAG)
                    .add(R.id.right_drawer, new RightDrawerDiscoveryFragment(), GUIDE_FRAGMENT_TAG)
                    .commit();
        }
        setUpPersonalPager();
        // Each onCreate registers the observer, and onDestroy removes it.
        flipboardManager.getUser().addObserver(magazinesObserver);
        sectionFragment.registerAudioListener();
    }

    /**
     * The volume keys flip the pages.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment sees the key first; if it consumes the key, the normal key handling is
        // skipped.
        return sectionFragment.onVolumeKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * The detail screens are started from this activity, so their results come here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity uses the upper 16 bits to mark requests started by a fragment; for
        // example, 0x00010005 has bits there and is left to super, while 5 has none and is passed
        // on.
        if ((requestCode & 0xffff0000) == 0) {
            // The fragment's own requests reach it through super; the ones started on the activity are handed on here.
            sectionFragment.onActivityResult(requestCode, resultCode, data);
        }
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
     * The item views register themselves with this activity for a long press; the fragment makes
     * their menu (the item menu, or the debug choices in debug mode).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        sectionFragment.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The menu of the section page's action bar (FLActionBar hands its taps to the activity).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The order of these checks matters: back, notifications and settings are handled here
        // before the fragment's handleMenuItem, which only gets the remaining ids; anything it
        // declines goes to the default handling.
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
            return true;
        }
        // The left drawer's buttons.
        if (item.getItemId() == R.id.menu_notifications) {
            PersonalListFragment.launch(this);
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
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
        // Clearing the pending state keeps the fragment from restoring a position that no longer
        // matches the pages.
        sectionFragment.setPendingState(null);
    }

    /**
     * The item leaves the section (e.g. it was reported): the section keeps its other items, and
     * the screen starts anew, its pages built without it.
     */
    public void removeItem(FeedItem item) {
        Section2 section = sectionFragment.getSection();
        // Works on a copy, since the section's own list is only replaced through setItems.
        List<FeedItem> items = new ArrayList<>(section.getAllItems());
        // remove matches by equals; if the item is not in the section, nothing is saved and the
        // screen stays as it is.
        if (items.remove(item)) {
            section.setItems(items);
            section.save();
            // Restarts with the same intent, so the new instance opens the same section with the
            // same extras and builds its pages from the saved items.
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * The section's metadata changed (e.g. its title): the pages show it. Charges fetched for the
     * menu's item (ShareUtil.showCharges) are listed, each title with its price.
     */
    public void updateMetadata(SectionMetadata metadata) {
        sectionFragment.refreshPageViews();
        // The charges dialog opens only when the metadata has charges; otherwise the page views
        // are just refreshed.
        if (metadata.charges != null) {
            String[] charges = new String[metadata.charges.size()];
            for (int i = 0; i < charges.length; i++) {
                // Each row is the title, two spaces, then the price; for example, "Monthly" and
                // "4.99" become "Monthly  4.99".
                charges[i] = metadata.charges.get(i).title + "  " + metadata.charges.get(i).price;
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleRes(R.string.section_menu_charges);
            dialog.setItems(charges, -1);
            dialog.setPositiveButton(R.string.ok_button);
            dialog.show(getSupportFragmentManager(), "charges");
        }
    }

    // The drawers: left, the user's profile panel over the pages of the user's sections and
    // magazines; right, the content guide.

    /**
     * Builds the left drawer's pages anew when the user's magazines change, since whether there
     * is a magazines page is fixed when the pages are made.
     */
    private final Observer<User, FlipboardEvent, Object> magazinesObserver = new Observer<User, FlipboardEvent, Object>() {
        @Override
        public void onEvent(User user, FlipboardEvent event, Object data) {
            if (event == FlipboardEvent.MAGAZINES_CHANGED) {
                // The rebuild is posted to the main thread, so it runs there whatever thread sends
                // the event.
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the rebuild once the activity is finishing, so no new adapter is
                        // attached to a screen that is closing.
                        if (!isFinishing()) {
                            setUpPersonalPager();
                        }
                    }
                });
            }
        }
    };

    /**
     * Gives the left drawer's pager its pages (your sections, and your magazines when the user has
     * any) and the tabs over it.
     */
    void setUpPersonalPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.personal_pager);
        TabStripStatic tabs = (TabStripStatic) findViewById(R.id.personal_tabs);
        // A new adapter each time, so whether the magazines page exists is decided again from the
        // user's current data.
        PersonalPagerAdapter adapter = new PersonalPagerAdapter(getSupportFragmentManager());
        adapter.setDrawerLayout(drawerLayout);
        pager.setAdapter(adapter);
        tabs.setPager(adapter, pager);
        // Removing before adding keeps the tabs from being registered twice when this runs again
        // after a magazines change.
        pager.removeOnPageChangeListener(tabs);
        pager.addOnPageChangeListener(tabs);
    }

    @Override
    protected void onDestroy() {
        // Without this the user object would keep a reference to the destroyed activity, and a
        // later event would try to rebuild its pager.
        flipboardManager.getUser().removeObserver(magazinesObserver);
        super.onDestroy();
    }

    public void setDrawerCallback(DrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }

    /**
     * Coming back to the screen, the drawer fetches anew what it shows.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A callback that is still null is skipped; the base refresh still runs.
        if (drawerCallback != null) {
            drawerCallback.onRefresh();
        }
    }

    /**
     * Shows the section (one the user has, or a pending one) in place of the one shown, and closes
     * the drawers; source tells where it was opened from.
     */
    public void openSection(Section2 section, String source) {
        Bundle arguments = new Bundle();
        arguments.putString("sid", section.getSectionId());
        arguments.putString("source", source);
        // The source is stored twice: directly as "source", and inside a nested bundle under
        // extra_content_discovery_from_source.
        Bundle from = new Bundle();
        from.putString("source", source);
        arguments.putBundle("extra_content_discovery_from_source", from);
        sectionFragment = new SectionFragment();
        sectionFragment.setArguments(arguments);
        sectionFragment.setDrawerLayout(drawerLayout);
        // The new fragment gets the drawer layout and the audio listener before it is committed,
        // just like the one made in onCreate.
        sectionFragment.registerAudioListener();
        // The scrubber the fragment shown put beside its pages goes with them.
        ((ViewGroup) findViewById(R.id.section_container)).removeAllViews();
        // replace uses the same tag, so a later recreation finds this section's fragment instead
        // of the first one.
        getSupportFragmentManager().beginTransaction().replace(R.id.section_container, sectionFragment, SECTION_FRAGMENT_TAG).commit();
        // Both drawers close so the new section is in view.
        drawerLayout.closeDrawers();
    }

    /**
     * Closes the left drawer.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openRightDrawer() {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * A tap on the profile panel: a user without an account is asked to sign in.
     */
    public void doUserRegister(FLDrawerLayout drawerLayout) {
        // Users who already have an account get no response; for the others, the drawers close
        // before the sign-in screen opens.
        if (flipboardManager.getUser().hasNoFlipboardAccount()) {
            drawerLayout.closeDrawers();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * The back key goes to the drawers first: a drawer's list leaves its edit mode, or an open
     * drawer closes.
     */
    @Override
    public void onBackPressed() {
        // The drawer layout gets a made-up back key-up; if it uses the key (to leave edit mode or
        // close a drawer), the screen stays open.
        if (drawerLayout.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        super.onBackPressed();
    }
}
