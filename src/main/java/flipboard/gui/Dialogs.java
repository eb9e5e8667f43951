/*
 * Static helpers that post a confirm dialog or a toast to the main thread, so callers on any
 * thread can report to the user. Dialogs are added as fragments to the activity's support fragment
 * manager with state loss allowed. This means a post that arrives after onSaveInstanceState still
 * shows.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.service.FlipboardManager;

/**
 * Shows simple dialogs from any thread.
 */
public final class Dialogs {

    /**
     * Private so the class is never instantiated.
     */
    private Dialogs() {
    }

    /**
     * Shows the message with an OK button. It is posted to the main thread, so timer and
     * background threads may call this.
     */
    public static void showMessage(final FlipboardActivity activity, final String message) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog();
                // The message is captured when the call is made and shown later, when the post
                // runs.
                dialog.setMessage(message);
                dialog.setPositiveButton(android.R.string.ok);
                // The post may run after the activity saved its state; the message is still shown.
                activity.getSupportFragmentManager().beginTransaction().add(dialog, "message").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Shows the text briefly, from any thread.
     */
    public static void showToast(final Context context, final String text) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The context is held until the post runs.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the error message with an error title and an OK button, from any thread.
     */
    public static void showError(final FlipboardActivity activity, final String message) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleRes(R.string.error_title);
                dialog.setMessage(message);
                dialog.setPositiveButton(android.R.string.ok);
                // Tagged "error", while messages use "message"; the tags aren't looked up here, so
                // several dialogs may stack.
                activity.getSupportFragmentManager().beginTransaction().add(dialog, "error").commitAllowingStateLoss();
            }
        });
    }
}
