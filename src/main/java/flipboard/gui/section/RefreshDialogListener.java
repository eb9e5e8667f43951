package flipboard.gui.section;

import flipboard.gui.dialog.ConfirmDialogListener;

/**
 * When the dialog is dismissed, this refreshes the sections of the associated SectionFragment.
 */
final class RefreshDialogListener extends ConfirmDialogListener {
    final SectionFragment sectionFragment;

    RefreshDialogListener(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void onDialogDismissed(android.support.v4.app.DialogFragment dialog) {
        // The user's sections are refreshed later through postOnMainThread, and the page views' refresh
        // is posted after it.
        sectionFragment.appState.postOnMainThread(() -> sectionFragment.appState.getUser().refreshSections(false));
        SectionFragment.postRefreshPageViews(sectionFragment);
    }
}
