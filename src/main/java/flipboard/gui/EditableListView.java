/*
 * ListView subclass that, in edit mode, turns vertical drags into row moves reported to a
 * ReorderListener. Both onInterceptTouchEvent and onTouchEvent route events to trackDrag.
 * trackDrag keeps the touched row, the down Y and the current drag position across events. DOWN
 * records them; MOVE picks the row up once past the threshold and reports each new row under the
 * finger; UP or CANCEL reports the drop and resets. While a drag is active the list claims the
 * events, and outside edit mode the ListView behaves normally.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be reordered in its edit mode: a row touched and dragged up or down by
 * more than dragThreshold pixels is picked up, and each time the finger is over another row the
 * reorder listener hears the move (the adapter's data is to follow it), until the finger lifts.
 * The adapter (an EditableAdapter) is told when the edit mode changes.
 */
public class EditableListView extends ListView {
    /**
     * How far (pixels) a touched row must be dragged before it is picked up.
     */
    public int dragThreshold;
    /**
     * Off by default; until it is set, touches go straight to ListView.
     */
    private boolean editMode;
    private ReorderListener reorderListener;
    /**
     * Row under the finger at DOWN, or INVALID_POSITION when the touch began off any row.
     */
    private int touchedPosition = INVALID_POSITION;
    private float touchY;
    /**
     * Where the picked row is now, or INVALID_POSITION while no row is dragged.
     */
    private int dragPosition = INVALID_POSITION;

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        ListAdapter adapter = getAdapter();
        // Adapters that don't implement EditableAdapter aren't told, but the mode still changes
        // touch handling.
        if (adapter instanceof EditableAdapter) {
            ((EditableAdapter) adapter).setEditMode(editMode);
        }
    }

    public void setReorderListener(ReorderListener listener) {
        reorderListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Outside edit mode trackDrag isn't called; once it returns true the list intercepts, and
        // later events come to onTouchEvent.
        return editMode && trackDrag(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A true result consumes the event, so ListView doesn't scroll or click along with the
        // drag.
        if (editMode && trackDrag(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Follows a drag in edit mode; true while a row is dragged, when the list takes the touch.
     */
    private boolean trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, so each gesture starts fresh.
                touchedPosition = pointToPosition((int) event.getX(), (int) event.getY());
                touchY = event.getY();
                dragPosition = INVALID_POSITION;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION) {
                    // With dragThreshold 10, a finger moving from y=100 to 108 leaves the row in
                    // place and the list scrolls as usual; at 111 the row is picked up. A touch
                    // that began off any row never starts a drag.
                    if (touchedPosition == INVALID_POSITION || Math.abs(event.getY() - touchY) <= dragThreshold) {
                        return false;
                    }
                    // From here the row counts as dragged until up or cancel.
                    dragPosition = touchedPosition;
                    if (reorderListener != null) {
                        reorderListener.onItemPicked(getItemAtPosition(dragPosition));
                    }
                }
                // Also reached on the move that picks the row up, so a fast finger already over
                // another row reports a move at once.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // Positions off any row are ignored and the last valid row stays the drag
                // position; a jump from row 2 to row 4 in one event reports (2, 4), not two steps.
                if (target != INVALID_POSITION && target != dragPosition) {
                    if (reorderListener != null) {
                        reorderListener.onItemMoved(dragPosition, target);
                    }
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap or scroll that never picked a row leaves ListView to handle the up, so
                // clicks still work in edit mode.
                if (dragPosition == INVALID_POSITION) {
                    return false;
                }
                if (reorderListener != null) {
                    // Read at the final drag position, so it is the dragged row's item only if the
                    // adapter followed the reported moves.
                    reorderListener.onItemDropped(getItemAtPosition(dragPosition));
                }
                dragPosition = INVALID_POSITION;
                touchedPosition = INVALID_POSITION;
                return true;
            default:
                // Other actions, such as a second finger, are consumed only during a drag.
                return dragPosition != INVALID_POSITION;
        }
    }
}
