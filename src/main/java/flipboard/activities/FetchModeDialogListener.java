package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * Stores the fetch mode picked in the screen saver's settings (preference daydream_fetch_items,
 * the mode's name) and shows it in the list.
 */
final class FetchModeDialogListener extends ConfirmDialogListener {
    final FlipboardDreamSettings activity;

    FetchModeDialogListener(FlipboardDreamSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(DialogFragment dialog, int position) {
        DaydreamFetchMode mode = DaydreamFetchMode.values()[position];
        AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putString("daydream_fetch_items", mode.name()));
        activity.fetchMode = mode;
        activity.adapter.notifyDataSetChanged();
    }
}
