/*
 * Handles a choice in the debug layout dialog that SectionDebugListener opens for a post item. The
 * chosen index sets a layout type on the item's post view, or resets its layout.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.gui.section.item.FeedItemView;
import flipboard.gui.section.item.LayoutType;
import flipboard.gui.section.item.PostItem;
import flipboard.gui.section.item.PostItemView;

/**
 * Listener for the dialog in debug mode that allows you to choose a layout.
 */
final class LayoutPickerListener extends ConfirmDialogListener {
    final SectionDebugListener debugListener;

    LayoutPickerListener(SectionDebugListener debugListener) {
        this.debugListener = debugListener;
    }

    @Override
    public final void onItemClicked(android.support.v4.app.DialogFragment dialog, int which) {
        // SectionDebugListener opens this dialog only when itemView is a PostItem, so the cast
        // holds.
        FeedItemView view = ((PostItem) debugListener.itemView).getContentView();
        // Content views that are not PostItemView ignore the choice.
        if (view instanceof PostItemView) {
            PostItemView postView = (PostItemView) view;
            // which is the position in the dialog's list: 0 image top, 1 image right, 2 image
            // right full height, 3 full bleed, 4 no image, 5 reset. Any other value does nothing.
            if (which == 0) {
                postView.setLayoutType(LayoutType.IMAGE_TOP);
            } else if (which == 1) {
                postView.setLayoutType(LayoutType.IMAGE_RIGHT);
            } else if (which == 2) {
                postView.setLayoutType(LayoutType.IMAGE_RIGHT_FULL_HEIGHT);
            } else if (which == 3) {
                postView.setLayoutType(LayoutType.FULL_BLEED);
            } else if (which == 4) {
                postView.setLayoutType(LayoutType.NO_IMAGE);
            } else if (which == 5) {
                postView.resetLayout();
            }
        }
    }
}
