/*
 * A screen whose only content is the right drawer's content-guide fragment, placed in the
 * content_drawer layout's container. openContentDrawer starts it with its own slide animations.
 * openContentDrawerOnAccount instead opens a GenericFragmentActivity titled with services_title.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.discovery.RightDrawerDiscoveryFragment;

/**
 * The content guide as a screen of its own (the section menu's "contents"): the right drawer's
 * guide (RightDrawerDiscoveryFragment), whose tiles open their sections.
 */
public class ContentDrawerActivity extends FlipboardActivity {
    private static final String GUIDE_FRAGMENT_TAG = "content_guide";

    /**
     * Shows the content guide over the activity, sliding in.
     */
    public static void openContentDrawer(Activity activity) {
        activity.startActivity(new Intent(activity, ContentDrawerActivity.class));
        // The transition must be set right after startActivity to apply to this start.
        activity.overridePendingTransition(R.anim.content_guide_enter, R.anim.content_guide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_drawer);
        // After a recreation the fragment manager restores the guide under its tag, so it is only
        // added when the tag is missing, which avoids a second copy.
        if (getSupportFragmentManager().findFragmentByTag(GUIDE_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_drawer_container, new RightDrawerDiscoveryFragment(), GUIDE_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Opens the list of the user's accounts with services.
     */
    public static void openContentDrawerOnAccount(Activity activity) {
        activity.startActivity(GenericFragmentActivity.createIntent(activity, activity.getString(R.string.services_title), 2));
    }
}
