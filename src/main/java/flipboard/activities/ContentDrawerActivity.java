package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.R;

/**
 * The content drawer as a screen of its own: where content comes from, opened here on the user's
 * accounts with services (ServicesFragment).
 */
public class ContentDrawerActivity extends GenericFragmentActivity {
    /**
     * Opens the drawer on the accounts.
     */
    public static void openContentDrawerOnAccount(Activity activity) {
        Intent intent = GenericFragmentActivity.createIntent(activity, activity.getString(R.string.services_title), 2);
        intent.setClass(activity, ContentDrawerActivity.class);
        activity.startActivity(intent);
    }
}
