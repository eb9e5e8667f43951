/*
 * Help-button handler for the generic TOC failure alert; unlike the alert-item path, it opens help
 * with no FAQ id.
 */
package flipboard.util;

import android.content.DialogInterface;

final class TocFailedHelpListener implements DialogInterface.OnClickListener {
    final TocFailedRunnable parent;

    TocFailedHelpListener(TocFailedRunnable tocFailedRunnable) {
        this.parent = tocFailedRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HelpshiftHelper.showHelp(this.parent.listener.activity, null);
    }
}
