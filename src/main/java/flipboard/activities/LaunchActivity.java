/*
 * Entry activity that sets the screen orientation, forwards widget launches, and starts
 * FirstRunActivity while first launch is flagged, or the normal start intent otherwise, then
 * finishes itself with no transition. getStartIntent opens the user's TOC section through its own
 * launch intent when one exists, and TOCActivity when it does not. isFirstLaunch is also read by
 * FirstRunActivity to close itself once setup is done.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FlipboardFragmentActivity;

import flipboard.app.FlipboardApplication;
import flipboard.model.UsageSource;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.widget.FlipboardWidgetManager;

/**
 * The first activity launched when starting Flipboard. This activity will delegate to the correct
 * activity to start this session.
 */
public class LaunchActivity extends FlipboardFragmentActivity {

    private FlipboardManager flipboardService;

    public LaunchActivity() {
        flipboardService = FlipboardManager.instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait unless the always_allow_rotation preference is set;
        // tablets follow the user's rotation.
        if (!FlipboardApplication.instance.isTablet() && !flipboardService.prefs.getBoolean("always_allow_rotation", false)
        ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        Intent intent;
        String launchFrom = getIntent().getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            FlipboardWidgetManager.handleLaunch(getIntent(), null, null);
        }
        if (isFirstLaunch()) {
            intent = new Intent(this, FirstRunActivity.class);
            // REORDER_TO_FRONT brings an existing FirstRunActivity forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            intent = getStartIntent(this, UsageSource.startup.toString());
            startActivity(intent);
        }

        // No animation, since this activity closes immediately.
        overridePendingTransition(0, 0);

        // finish the launcher activity
        finish();
    }

    public static Intent getStartIntent(Context context, String source) {
        Intent intent;
        if (FlipboardManager.instance.hasTocSection()) {
            Section2 toc = FlipboardManager.instance.getUser().getTocSection();
            Bundle extras = new Bundle();
            extras.putString("source", source);
            intent = toc.getLaunchIntent(context, extras);
            // Marks the TOC screen as the top-level entry of the session.
            intent.putExtra("extra_is_top_level", true);
        } else {
            intent = new Intent(context, TOCActivity.class);
        }
        return intent;
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so a missing preference counts as first launch.
        return FlipboardManager.instance.prefs.getBoolean("do_first_launch", true);
    }
}
