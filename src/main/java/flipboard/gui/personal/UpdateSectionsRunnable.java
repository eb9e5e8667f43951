package flipboard.gui.personal;

import flipboard.service.User;

final class UpdateSectionsRunnable implements Runnable {
    final SectionGridFragment fragment;
    /**
     * Holds the User, not a list. Its sections are read when run() executes on the main thread,
     * not when the event fired.
     */
    final User sections;

    UpdateSectionsRunnable(SectionGridFragment fragment, User sections) {
        this.fragment = fragment;
        this.sections = sections;
    }

    @Override
    public void run() {
        fragment.adapter.set(sections.sections);
    }
}
