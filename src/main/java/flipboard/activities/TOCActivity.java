/*
 * Shows the titles of the user's visible sections in a plain list and refreshes it whenever the
 * user reports that sections changed. It observes the user only between onResume and onPause. It
 * rebuilds the list on resume to catch changes made while paused. Events may arrive on any thread,
 * so each one is posted to the main thread before the adapter is touched.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.service.FlipboardEvent;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

/**
 * The home screen when the user has no TOC section: for now a list of the user's section titles,
 * kept up to date while the screen is shown.
 */
public class TOCActivity extends FlipboardActivity implements Observer<User, FlipboardEvent, Object> {
    private ArrayAdapter<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(titles);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before showSections means a change during the rebuild still triggers another
        // one.
        flipboardManager.getUser().addObserver(this);
        showSections();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered while paused, so no events update a hidden screen.
        flipboardManager.getUser().removeObserver(this);
    }

    @Override
    public void onEvent(User user, FlipboardEvent event, Object data) {
        // Other events are ignored.
        if (event == FlipboardEvent.SECTIONS_CHANGED) {
            flipboardManager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSections();
                }
            });
        }
    }

    void showSections() {
        // Clears first, so each call rebuilds the whole list in the order the user returns.
        titles.clear();
        for (Section2 section : flipboardManager.getUser().getVisibleSections()) {
            titles.add(section.getTitle());
        }
    }
}
