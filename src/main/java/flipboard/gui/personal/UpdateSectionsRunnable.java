package flipboard.gui.personal;

import flipboard.service.User;

final class UpdateSectionsRunnable implements Runnable {
    final SectionGridFragment fragment;
    /**
     * Its sections are read when run() executes on the main thread, not when the event fired.
     */
    final User user;

    UpdateSectionsRunnable(SectionGridFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void run() {
        fragment.adapter.set(user.sections);
    }
}
