/*
 * Hands a prebuilt notification list to the fragment's adapter when run, so the swap happens on
 * the main thread that posts it.
 */
package flipboard.gui.personal;

import java.util.List;

final class ListUpdateRunnable implements Runnable {
        final PersonalListFragment fragment;
        final List items;

        ListUpdateRunnable(PersonalListFragment fragment, List items) {
            this.fragment = fragment;
            this.items = items;
        }

       @Override    public final void run() {
            fragment.adapter.setItems(this.items);
        }
    }
