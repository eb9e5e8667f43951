package flipboard.gui.personal;

import android.view.View;

final class HideTrashRunnable implements Runnable {
    final GridDragListener dragListener;

    HideTrashRunnable(GridDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the button's laid-out width, which the next slide-in uses. A drag
        // started since the drop keeps the button.
        if (!dragListener.fragment.gridView.isEditMode()) {
            dragListener.trashButton.setVisibility(View.INVISIBLE);
        }
    }
}
