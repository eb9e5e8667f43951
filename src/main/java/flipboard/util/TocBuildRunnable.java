/*
 * Background job that builds the default TOC for the given pages and listener. An IOException
 * shows a TOC error dialog; any other exception is only logged.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.UsagePages;

import java.io.IOException;

final class TocBuildRunnable implements Runnable {
    final FlipboardActivity activity;
    final TocBuildListener listener;
    final UsagePages params;

    TocBuildRunnable(FlipboardActivity flipboardActivity, UsagePages usagePages, TocBuildListener tocBuildListener) {
        this.activity = flipboardActivity;
        this.params = usagePages;
        this.listener = tocBuildListener;
    }

    @Override
    public final void run() {
        try {
            TocBuilder.buildDefaultToc(this.activity, this.params, this.listener);
        } catch (IOException e) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitleRes(R.string.toc_error_title);
            confirmDialog.setMessage("Cannot build Pagestack");
            confirmDialog.setPositiveButton(R.string.ok_button);
            // Uses the "governor" tag, as TocErrorRunnable's dialog does.
            confirmDialog.show(this.activity.getSupportFragmentManager(), "governor");
        } catch (Exception e) {
            Log.main.error(e.toString());
        }
    }
}
