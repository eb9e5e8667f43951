/*
 * Drives the trash button and commits the result of a drag in the fragment's section grid.
 * onDragStarted clears the zone flag and slides the button in from the left. onDragMoved sets the
 * flag from the pointer's position against the button and swaps the icon only when that flag
 * changes. onActionDrop leaves edit mode, slides the button out and queues HideTrashRunnable. It
 * then either deletes the pressed section or moves it to the selected position, shifting both grid
 * positions down by one first.
 */
package flipboard.gui.personal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import org.askerov.dynamicgid.DynamicGridView;

final class GridDragListener implements DynamicGridView.OnDropListener {
    /**
     * Set on each move while in edit mode and read once on drop to choose between delete and move.
     */
    boolean inDeleteZone;
    final SectionGridFragment fragment;
    final ImageButton trashButton;

    GridDragListener(SectionGridFragment fragment, ImageButton trashButton) {
        this.fragment = fragment;
        this.trashButton = trashButton;
    }

    @Override
    public void onActionDrop() {
        if (fragment.gridView.isEditMode()) {
            fragment.gridView.stopEditMode();
            // Slides the button off the left edge by its own width over 225 ms, then hides it one
            // second later unless a new drag has started by then.
            trashButton.animate().translationX(-trashButton.getWidth()).setDuration(225);
            FlipboardManager.instance.postDelayed(1000, new HideTrashRunnable(this));

            if (inDeleteZone) {
                User user = FlipboardManager.instance.getUser();
                // Grid positions are one ahead of indexes in user.sections, so grid position 1
                // deletes sections.get(0).
                user.deleteSection(user.sections.get(fragment.pressedPosition - 1));
            } else {
                // Both positions shift by one; after a long press with no later change, both hold
                // the same value.
                FlipboardManager.instance.getUser().moveSection(fragment.pressedPosition - 1, fragment.selectedPosition - 1);
            }
        }
    }

    @Override
    public void onDragStarted() {
        // A drag starts outside the delete zone, whatever the last one ended in.
        inDeleteZone = false;
        trashButton.setImageResource(R.drawable.trash_inactive);
        trashButton.setVisibility(View.VISIBLE);
        // Starts one button width off the left edge, then animates to 0 over 225 ms, the reverse
        // of the exit in onActionDrop.
        trashButton.setTranslationX(-trashButton.getWidth());
        trashButton.animate().translationX(0).setDuration(225);
    }

    @Override
    public void onDragMoved(MotionEvent event) {
        if (fragment.gridView.isEditMode()) {
            boolean previous = inDeleteZone;
            // Any x left of the button's right edge counts, with y strictly between top and
            // bottom; for a button spanning y 100 to 200 with right edge 80, (40, 150) is inside
            // and (40, 200) is not.
            inDeleteZone = event.getX() < trashButton.getRight() && event.getY() > trashButton.getTop() && event.getY() < trashButton.getBottom();
            // Icon resources are only set when the pointer crosses the zone edge, not on every
            // move.
            if (previous != inDeleteZone) {
                if (inDeleteZone) {
                    trashButton.setImageResource(R.drawable.trash_active);
                } else {
                    trashButton.setImageResource(R.drawable.trash_inactive);
                }
            }
        }
    }
}
