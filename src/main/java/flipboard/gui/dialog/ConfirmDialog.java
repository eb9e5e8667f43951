/*
 * Setters store each option in the fragment's arguments under fixed keys, and onCreateDialog reads
 * them back to build an AlertDialog through ThemedAlertBuilder. Settings therefore take effect
 * only if made before the dialog is created. The dialog itself is the click target for buttons and
 * rows, and onClick sorts the which value into the listener's hooks. The listener is a plain field
 * that is not saved in the arguments, so a recreated dialog has none.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message or list dialog with up to three buttons, built from its arguments. Button and item
 * clicks and cancelling are passed to its listener.
 */
public class ConfirmDialog extends FLDialogFragment implements DialogInterface.OnClickListener {
    private ConfirmDialogListener listener;

    public final void setTitleRes(int id) {
        // The resource key is the text key plus "_res", the pairing that text() relies on.
        ensureArguments().putInt("title_res", id);
    }

    public final void setTitle(String title) {
        ensureArguments().putString("title", title);
    }

    public final void setMessageRes(int id) {
        ensureArguments().putInt("message_res", id);
    }

    public final void setMessage(String message) {
        ensureArguments().putString("message", message);
    }

    /**
     * Buttons take string resource ids; 0, the value when unset, means the button is left out.
     */
    public final void setPositiveButton(int id) {
        ensureArguments().putInt("positive", id);
    }

    public final void setNegativeButton(int id) {
        ensureArguments().putInt("negative", id);
    }

    public final void setNeutralButton(int id) {
        ensureArguments().putInt("neutral", id);
    }

    /**
     * Shows the items as a list. With checked >= 0 they are single-choice rows with that row
     * checked.
     */
    public final void setItems(String[] items, int checked) {
        ensureArguments().putStringArray("items", items);
        // A negative checked value gives a plain list rather than single-choice rows.
        ensureArguments().putInt("checked", checked);
    }

    public final void disableCancel() {
        setCancelable(false);
    }

    public final void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = ensureArguments();
        AlertDialog.Builder builder = new ThemedAlertBuilder(getActivity());
        builder.setTitle(text(args, "title"));
        builder.setMessage(text(args, "message"));
        if (args.getInt("positive") != 0) {
            builder.setPositiveButton(args.getInt("positive"), this);
        }
        if (args.getInt("negative") != 0) {
            builder.setNegativeButton(args.getInt("negative"), this);
        }
        if (args.getInt("neutral") != 0) {
            builder.setNeutralButton(args.getInt("neutral"), this);
        }
        String[] items = args.getStringArray("items");
        if (items != null) {
            // The -1 is only a fallback, since setItems always stores a checked value alongside
            // the items.
            int checked = args.getInt("checked", -1);
            if (checked >= 0) {
                builder.setSingleChoiceItems(items, checked, this);
            } else {
                builder.setItems(items, this);
            }
        }
        return builder.create();
    }

    /**
     * The text set for key: the string resource set with the Res setter wins over the plain text.
     */
    private CharSequence text(Bundle args, String key) {
        // For key "message", "message_res" is read first. getInt gives 0 when it is unset, and
        // then the plain "message" string, possibly null, is used.
        int id = args.getInt(key + "_res");
        return id != 0 ? getText(id) : args.getString(key);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button constants are negative and row positions are zero or more, so without a listener
        // only a row pick leads to an explicit dismiss. AlertDialog closes itself after a button
        // click.
        if (listener == null) {
            if (which >= 0) {
                dismiss();
            }
            return;
        }
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener.onPositiveClicked(this);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.onNegativeClicked(this);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener.onNeutralClicked(this);
                break;
            default:
                // Any non-negative which is the picked row's position and is passed on as is.
                listener.onItemClicked(this, which);
                // A single-choice list stays open on a pick unless dismissed.
                dismiss();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A dialog set up with disableCancel cannot be cancelled by back or an outside touch, so
        // this never runs for it.
        if (listener != null) {
            listener.onCancel(this);
        }
    }
}
