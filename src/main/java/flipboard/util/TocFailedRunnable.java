/*
 * Shows the generic TOC build failure alert, with OK and a Help button, through the activity's
 * showAlert, then logs how long the build ran.
 */
package flipboard.util;

import android.app.AlertDialog;
import android.os.SystemClock;

import flipboard.app.R;
import flipboard.gui.dialog.ThemedAlertBuilder;
import flipboard.io.Analytics;

final class TocFailedRunnable implements Runnable {
    final TocBuildListener listener;

    TocFailedRunnable(TocBuildListener tocBuildListener) {
        this.listener = tocBuildListener;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new ThemedAlertBuilder(this.listener.activity).setTitle(R.string.toc_error_title).setMessage(R.string.toc_failed_message).setPositiveButton(R.string.ok_button, null);
        builder.setNeutralButton(R.string.help_button, new TocFailedHelpListener(this));
        this.listener.activity.showAlert(builder);
        // The duration is measured from TocBuilder.startTime, so it counts from the most recent
        // build start.
        Analytics.logDuration("BuildTOCFailed", SystemClock.elapsedRealtime() - TocBuilder.startTime);
    }
}
