package flipboard;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.flip.PageDirection;

/**
 * The README's start command: starts the app from its launcher against the server stand-in, goes
 * through first run as a user does and prints every screen the user sees.
 */
public class AppStart extends AppHarness {

    @Test
    public void start() {
        FragmentActivity firstRun = (FragmentActivity) launch();
        firstRun.findViewById(R.id.get_started_button).performClick();
        waitFor("the category page", () -> true);
        print("after \"Get started\"", firstRun);
        FirstRunView pages = (FirstRunView) ((ViewGroup) firstRun.findViewById(android.R.id.content)).getChildAt(0);
        View done;
        while ((done = pages.getChildAt(pages.getCurrentIndex()).findViewById(R.id.done_button)).getVisibility() != View.VISIBLE) {
            pages.flip(PageDirection.NEXT);
            waitFor("the next page", () -> true);
            print("the next page", firstRun);
        }
        done.performClick();
        firstRun.getSupportFragmentManager().executePendingTransactions();
        print("after \"Done\"", firstRun);
        waitFor("the home screen", () -> firstRun.isFinishing());
        Intent home = nextStarted();
        print("home", start(home));
        launch();
    }

    private static Activity launch() {
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        start(launcher);
        Intent next = nextStarted();
        System.out.println("== the launcher opens " + next.getComponent().getShortClassName());
        Activity activity = start(next);
        print("first screen", activity);
        return activity;
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + "\n" + screen(activity));
    }
}
