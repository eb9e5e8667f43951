/*
 * Gives Robolectric tests of the app a common base. Tests run against TestFlipboardApplication and
 * its local server, drive the main looper and the app's background thread until a condition holds,
 * switch the network on and off, start activities from the intents the app asked for, and read the
 * text shown on screen. waitFor is the loop the other helpers build on. holdBackground and
 * idleBackground use the same background thread, so while the thread is held, idleBackground times
 * out.
 */
package flipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

/**
 * Starts the app under Robolectric as Android does, against the server stand-in, and reads what
 * the user sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestFlipboardApplication.class)
public abstract class AppHarness {

    /** The app's timer keeps running after a test (its screens aren't destroyed): stopped, it shows
     * nothing in the tests after. */
    @After
    public void stopTheAppsTimer() {
        FlipboardManager.instance.timer.cancel();
    }

    /** The application, as Android made it. */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's user. */
    public static User user() {
        return FlipboardManager.instance.getUser();
    }

    /** The URL of the path on the server stand-in. */
    public static String serverUrl(String path) {
        return "http://127.0.0.1:" + TestFlipboardApplication.server.getPort() + "/" + path;
    }

    /** Runs the main thread's queue until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The main looper is idled before each check so anything posted to it has run. The
        // deadline is tested only after a failed check, and the 20 ms sleep gives other threads
        // time to act.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread's queue until the app's background thread has run what it was given
     * and what that gave it in turn (three rounds). */
    public static void idleBackground() {
        // Each round queues a countdown behind the work already given to the background thread and
        // waits for it, idling the main looper meanwhile. Work posted back from there may queue
        // more, which the next round waits for.
        for (int i = 0; i < 3; i++) {
            CountDownLatch ran = new CountDownLatch(1);
            FlipboardManager.instance.runInBackground(ran::countDown);
            waitFor("the background thread", () -> ran.getCount() == 0);
        }
    }

    /** Takes the device's network away or gives it back, as Android tells the app, and waits until the app knows. */
    public static void setOnline(boolean online) {
        // The network info is set before the broadcast, so the app sees the new state when it
        // reads the connectivity manager on receiving it.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        // Waits until NetworkManager agrees, so a test can act on the new state at once.
        waitFor("the network state", () -> NetworkManager.instance.isOnline() == online);
    }

    /** Holds the app's background thread (its fetches and server calls) until the latch is counted down. */
    public static CountDownLatch holdBackground() {
        CountDownLatch held = new CountDownLatch(1);
        // The background thread blocks here and everything queued after it waits. Any
        // idleBackground call then times out after 15 s unless the latch is counted down.
        FlipboardManager.instance.runInBackground(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return held;
    }

    /** The next activity the app asked Android to start, or null. */
    public static Intent nextStarted() {
        // Each call takes one start out of the shadow application's record, so a start can't be
        // read twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    public static void clearStarted() {
        // Loops until nextStarted returns null, consuming every recorded start.
        while (nextStarted() != null) {
            // drained
        }
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component, or getComponent returns null and this fails.
            // setup() takes the activity through create, start, post-create and resume and makes
            // it visible. The cast is unchecked, so T has to match the class named.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity as Android does; returns the intent it started. */
    public static Intent launcher() {
        start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        // Any start not taken before is also in the record, so calling clearStarted beforehand
        // keeps an older intent from coming back here.
        return nextStarted();
    }

    /** The views of the tree that match, depth first. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // The root is tested before its children, giving pre-order; a view that is not a ViewGroup
        // ends the loop at once.
        if (match.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), match));
        }
        return found;
    }

    /** The shown "Done" button of first run (on the last page of tiles). */
    public static View doneButton(Activity firstRun) {
        // get(0) throws when no visible view has the id, failing the test right there.
        return views(firstRun.getWindow().getDecorView(),
                v -> v.getId() == R.id.done_button && v.getVisibility() == View.VISIBLE).get(0);
    }

    /** The dialog fragment shown under the tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Also null when the tag is missing, the fragment isn't a DialogFragment, or its dialog
        // hasn't been made or isn't showing.
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() ? (DialogFragment) fragment : null;
    }

    /** The text of every shown view of the activity and of its dialogs, one line each. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        // Each showing dialog's text follows a line "[dialog <tag>]". Dialog views are checked
        // only for being shown, not for a visible rectangle on screen.
        texts(activity.getWindow().getDecorView(), text, true);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    text.append("[dialog ").append(fragment.getTag()).append("]\n");
                    texts(dialog.getWindow().getDecorView(), text, false);
                }
            }
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out, boolean onScreen) {
        // A hidden view cuts off its whole subtree. && binds tighter than ||, so the rectangle
        // test applies only when onScreen is true.
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts add no line, so a blank label next to a button "OK" gives just "OK\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, onScreen);
            }
        }
    }
}
