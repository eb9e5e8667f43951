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
    public final void onDialogDismissed(android.support.v4.app.d dialog) {
        // The section manager is posted to run later through postUi, while refreshSections runs
        // right away.
        sectionFragment.appState.postUi(sectionFragment.appState.getSectionManager());
        SectionFragment.refreshSections(sectionFragment);
    }
}
