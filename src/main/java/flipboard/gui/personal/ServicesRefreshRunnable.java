/*
 * Rebuilds the service rows from the fragment's stored services list and sets them on the adapter
 * when run.
 */
package flipboard.gui.personal;

import flipboard.gui.GenericAdapter;

final class ServicesRefreshRunnable implements Runnable {
        final ServicesFragment fragment;

        ServicesRefreshRunnable(ServicesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            GenericAdapter adapter = fragment.adapter;
            // Uses the last parsed list, so current connection state is re-read without reloading
            // services.json.
            adapter.setItems(ServicesFragment.buildServiceList(this.fragment.services));
        }
    }
