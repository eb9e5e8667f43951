/*
 * Rebuilds the personal magazine list and redraws its adapter when run. It is posted to the main
 * thread when magazines change.
 */
package flipboard.gui.personal;

final class AdapterRefreshRunnable implements Runnable {
        final PersonalSectionsFragment fragment;

        AdapterRefreshRunnable(PersonalSectionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // The adapter is null after onDestroyView, so a refresh that arrives after the view is
            // gone does nothing.
            if (fragment.adapter != null) {
                fragment.adapter.items = fragment.buildSections();
                fragment.adapter.notifyDataSetChanged();
            }
        }
}
