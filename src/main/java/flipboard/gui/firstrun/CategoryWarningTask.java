/*
 * Timer task that shows the category selection warning dialog on the activity hosting the
 * FirstRunView, which repeats it every 14 seconds while the cover page is current.
 */
package flipboard.gui.firstrun;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;

import java.util.TimerTask;

final class CategoryWarningTask extends TimerTask {
    final FirstRunView owner;

    CategoryWarningTask(FirstRunView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Dialogs.showMessage((FlipboardActivity) owner.getContext(), owner.getResources().getString(R.string.category_selection_warning_title));
    }
}
