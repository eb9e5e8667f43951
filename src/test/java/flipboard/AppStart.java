/*
 * Runs the app once from its launcher on a large landscape tablet configuration and prints each
 * screen instead of asserting anything. It goes through the first-run screen, then each first-run
 * page until the Done button shows, then the home. After that it opens the section screen that the
 * launcher leads to and turns one page with the volume-down key. start() chains launch, print and
 * settle. settle pumps the main looper and the background work so that each print sees a screen
 * that has finished updating.
 */
package flipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import flipboard.app.R;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.flip.PageDirection;

/**
 * The README's start command: starts the app from its launcher against the server stand-in, goes
 * through first run as a user does, then opens the first section from the launcher as a tablet
 * shows it, flips a page, and prints every screen the user sees.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class AppStart extends AppHarness {

    @Test
    public void start() {
        FragmentActivity firstRun = (FragmentActivity) launch();
        firstRun.findViewById(R.id.get_started_button).performClick();
        waitFor("the category page", () -> true);
        print("after \"Get started\"", firstRun);
        FirstRunView pages = (FirstRunView) ((ViewGroup) firstRun.findViewById(android.R.id.content)).getChildAt(0);
        View done;
        // The loop flips forward until the current page's Done button is visible, so when it ends,
        // done holds the button that is clicked next.
        while ((done = pages.getChildAt(pages.getCurrentIndex()).findViewById(R.id.done_button)).getVisibility() != View.VISIBLE) {
            pages.flip(PageDirection.NEXT);
            waitFor("the next page", () -> true);
            print("the next page", firstRun);
        }
        done.performClick();
        // Runs the fragment transactions that the click queued, so the printed screen already
        // shows their result.
        firstRun.getSupportFragmentManager().executePendingTransactions();
        print("after \"Done\"", firstRun);
        waitFor("the home screen", () -> firstRun.isFinishing());
        // Robolectric records started activities instead of creating them, so the home intent that
        // finishing first run started is taken here and started explicitly.
        Intent home = nextStarted();
        print("home", start(home));
        // Once first run has built sections, the launcher leads to the section screen, so this
        // second launch opens the first section.
        Activity section = launch();
        settle();
        print("its first page", section);
        // A volume-down key press is the input that turns the page here.
        section.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        print("the next page (volume down)", section);
    }

    /** Lets flips, fetches and posted work run their course. */
    private static void settle() {
        // Five rounds of 400 ms of main-looper time, each followed by draining background work,
        // make 2 s of virtual time in all. Work that one side posts and the other finishes gets
        // several turns.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            idleBackground();
        }
    }

    private static Activity launch() {
        Intent next = launcher();
        System.out.println("== the launcher opens " + next.getComponent().getShortClassName());
        Activity activity = start(next);
        print("first screen", activity);
        return activity;
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + "\n" + screen(activity));
    }
}
