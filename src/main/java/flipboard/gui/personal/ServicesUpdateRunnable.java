/*
 * Sets service rows prebuilt in onFileLoaded on the fragment's adapter when run, from the main
 * thread that runs it.
 */
package flipboard.gui.personal;

import java.util.List;

final class ServicesUpdateRunnable implements Runnable {
        final ServicesFragment fragment;
        final List items;

        ServicesUpdateRunnable(ServicesFragment fragment, List items) {
            this.fragment = fragment;
            this.items = items;
        }

        @Override
        public final void run() {
            this.fragment.adapter.setItems(this.items);
        }
    }
