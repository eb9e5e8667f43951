/*
 * Base activity that ties every screen to the shared FlipboardManager. It reports resume, pause
 * and outgoing starts to the manager, and records where each touch begins. It also sends the user
 * back to LaunchActivity while the first launch is still pending. It offers hooks for subclasses:
 * onRefresh when a stopped screen comes back, retainState for data to keep across a configuration
 * change, and applyExitTransition when the screen finishes.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FlipboardFragmentActivity;
import android.view.MotionEvent;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;

/**
 * Base of the app's activities.
 */
public class FlipboardActivity extends FlipboardFragmentActivity {
    /**
     * The process-wide manager instance, captured when the activity is constructed.
     */
    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * While true, this screen hands over to the launch routing as long as the first launch is
     * still pending. Screens that belong to the first launch set it to false in onCreate.
     */
    protected boolean checkFirstLaunch = true;
    /**
     * True when a screen of this app started this one (not, e.g., the system settings).
     */
    protected boolean openedFromApp;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getReferrer exists only from API 22, so on older devices openedFromApp is always false.
        Uri referrer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? getReferrer() : null;
        openedFromApp = referrer != null && getPackageName().equals(referrer.getHost());
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        flipboardManager.activityResumed();
        // Checked on every resume, not just at creation, so a screen shown again before the first
        // launch is done is also redirected; finish removes it from the back stack.
        if (checkFirstLaunch && LaunchActivity.isFirstLaunch()) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        flipboardManager.activityPaused();
    }

    /**
     * Every start of another screen goes through here; the manager is told, and whether it is the
     * browser (a web address to view).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Uri data = intent.getData();
        flipboardManager.activityLaunched(Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme())));
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Keeps the screen in the orientation it has now.
     */
    public void lockOrientation() {
        // Landscape maps to sensor landscape and every other value maps to sensor portrait, so the
        // screen can still turn 180 degrees but never changes between portrait and landscape.
        int orientation = getResources().getConfiguration().orientation;
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Coming back to a stopped screen refreshes what it shows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only after onStop, so returning from another screen refreshes the content, while a
        // first start does not.
        onRefresh();
    }

    protected void onRefresh() {
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The object retainState returned before the configuration change that recreated this
     * activity, or null.
     */
    public Object getRetainedState() {
        // Reads back the object saved by onRetainCustomNonConfigurationInstance below, which comes
        // from retainState.
        return getLastCustomNonConfigurationInstance();
    }

    /**
     * Subclasses return what getRetainedState should give the recreated activity.
     */
    public Object retainState() {
        return null;
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // The method is final, so subclasses keep state through retainState, and getRetainedState
        // always reads what retainState returned.
        return retainState();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void showAlert(AlertDialog.Builder builder) {
        // Skips the dialog once the activity is finishing, since showing one on a closing window
        // could fail.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Shows the messages that wait for the user. Nothing in this app queues one yet, so there is
     * nothing to show.
     */
    public void checkPendingMessages() {
    }

    /**
     * Records where each touch starts (FlipboardManager.getScrollOffset).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger's down event is recorded, with its y position in the window,
        // before the views get the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flipboardManager.setScrollOffset(event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The screen's action bar: the view with id action_bar in its layout, or null.
     */
    public FLActionBar getFlipboardActionBar() {
        return (FLActionBar) findViewById(R.id.action_bar);
    }

    @Override
    public void finish() {
        // The exit hook runs right after finish, where overridePendingTransition takes effect.
        super.finish();
        applyExitTransition();
    }

    /**
     * Called as the screen finishes: screens that leave with an animation of their own start it
     * here (overridePendingTransition). The default leaves with the system's.
     */
    protected void applyExitTransition() {
    }
}
